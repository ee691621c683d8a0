/*
 * Preferences dialog with three pages, Appearance, Updates and Miscellaneous, added in that order
 * in setupComponent; each page receives this dialog as owner.
 */
package com.install4j.ui.preferences;

import com.welneria.internal.gui.PageDialog;
import com.install4j.ui.MainFrame;

public class PreferencesDialog extends PageDialog {

    private static final int defaultWidth = 480;
    private static final int defaultHeight = 480;

    public PreferencesDialog(MainFrame owner) {
        super(owner);
        initDialog();
    }

    @Override
    protected int getFrameWidth() {
        return defaultWidth;
    }

    @Override
    protected int getFrameHeight() {
        return -defaultHeight;
    }

    @Override
    protected String getTitleText() {
        return "Preferences";
    }

    public MainFrame getOwnerFrame() {
        // Relies on the parent window being the MainFrame passed to the constructor.
        return (MainFrame) getParentWindow();
    }
    
    @Override
    protected void setupComponent() {
        super.setupComponent();
        addPage("Appearance", new AppearancePage(this));
        // UpdatesPage keeps this dialog to reach the owner frame's actions.
        addPage("Updates", new UpdatesPage(this));
        addPage("Miscellaneous", new MiscPage(this));
    }
}
