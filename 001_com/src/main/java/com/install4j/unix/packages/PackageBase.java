/*
 * Base for the Unix package media types. initialize creates a JreSearchPage with defaults turned
 * on, and getOptionsPanel returns it; it is null until initialize has run. createPanel builds the
 * JRE platform page from the subclass's platform name.
 */
package com.install4j.unix.packages;

import com.install4j.ui.mediafile.AbstractEditorPanel;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.JreBundleStep;

public abstract class PackageBase extends AbstractEditorPanel {

    private JreSearchPage optionsPanel;

    protected PackageBase(String title) {
        super(title);
    }

    @Override
    protected void initialize() {
        super.initialize();
        MediaFileWizard wizard = this.getWizard();
        this.optionsPanel = new JreSearchPage(wizard, true);
        this.optionsPanel.setUseDefaults(true);
    }

    @Override
    protected JreBundleStep createPanel(MediaFileWizard wizard) {
        return new JrePlatformPage(wizard, this.getPlatformName());
    }

    protected JreSearchPage getOptionsPanel() {
        return optionsPanel;
    }
}
