/*
 * Preferences page for the look and feel, the toolbar icon size of the main window and the memory
 * of window sizes, all read from and written to the GlobalSettings instance. The constructor
 * creates, lays out and wires the components in that order, since layout and listeners use the
 * fields set in the first step. loadSettings fills the controls and saveSettings writes them back.
 */
package com.install4j.ui.preferences;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.PersistenceUtils;
import com.welneria.internal.gui.PreferencesPage;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.laf.LookAndFeelSelector;
import com.welneria.internal.util.IconMode;
import com.install4j.Dialogs;
import com.install4j.config.GlobalSettings;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AppearancePage extends PreferencesPage {

    private LookAndFeelSelector lafSelector;
    private EnumRadioButtonGroup<IconMode> sizeModeCombo;
    private JCheckBox rememberSizesBox;
    private JButton clearCacheButton;

    public AppearancePage(PreferencesDialog owner) {
        super(owner);
        initComponents();
        layoutComponents();
        addListeners();
    }

    @Override
    protected void loadSettings() {
        GlobalSettings globals = GlobalSettings.getInstance();
        lafSelector.loadFrom(globals);
        sizeModeCombo.setSelectedValue(globals.getMainFrameIconMode());
        rememberSizesBox.setSelected(globals.isRememberWindowSizes());
    }

    @Override
    public boolean saveSettings() {
        GlobalSettings globals = GlobalSettings.getInstance();
        lafSelector.saveTo(globals);
        IconMode oldMode = globals.getMainFrameIconMode();
        IconMode newMode = sizeModeCombo.getSelectedValue();
        // Only a changed icon mode is stored and pushed to ToolBarAction, which then updates all
        // toolbar buttons; an unchanged mode skips that work.
        if (oldMode != newMode) {
            globals.setMainFrameIconMode(newMode);
            ToolBarAction.setIconMode(null, newMode);
            ToolBarAction.updateAllButtons(null);
        }
        globals.setRememberWindowSizes(rememberSizesBox.isSelected());
        // Always reports success; nothing on this page rejects input.
        return true;
    }

    private void initComponents() {
        lafSelector = new LookAndFeelSelector();
        sizeModeCombo = new EnumRadioButtonGroup<IconMode>(IconMode.values());
        rememberSizesBox = new JCheckBox("Remember window sizes");
        clearCacheButton = new JButton("Clear Cache");
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0, fillx, wrap", "[grow, fill]"));
        add(lafSelector);
        add(createToolbarPanel());
        add(createWindowSizesPanel());
    }

    private void addListeners() {
        // Clears the remembered sizes at once, independent of saveSettings, and confirms this with
        // an information dialog.
        clearCacheButton.addActionListener(e -> {
            PersistenceUtils.clearWindowSizes();
            Dialogs.showInfoDialog(this,
                    "The cache of the remembered window sizes has been cleared.", null, 1);
        });
    }

    private JPanel createToolbarPanel() {
        JPanel p = ComponentUtils.createTitledPanel("Toolbar Icons For Main Window");
        sizeModeCombo.addToPanel(p);
        return p;
    }

    private JPanel createWindowSizesPanel() {
        JPanel p = BorderUtils.createSectionPanel(("Window Sizes"));
        // Two columns, with the button and the checkbox added together as one row.
        p.setLayout(new MigLayout("insets 0", "[][]", "[]"));
        p.add(BorderUtils.createRow(clearCacheButton, rememberSizesBox));
        return p;
    }

}
