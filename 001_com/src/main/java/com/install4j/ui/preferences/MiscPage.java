/*
 * Preferences page for startup behaviour, three notice switches and the browser command.
 * loadSettings fills the checkboxes from the GlobalSettings instance and the text field from
 * GUIHelper's stored browser executable; saveSettings writes each value back to the same source.
 * The constructor creates the components before laying them out.
 */
package com.install4j.ui.preferences;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.PreferencesPage;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.GlobalSettings;
import com.install4j.runtime.installer.frontend.GUIHelper;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MiscPage extends PreferencesPage {

    private JCheckBox browserOnStartupBox;
    private JCheckBox noticeTabsBox;
    private JCheckBox noticeFileAssocBox;
    private JCheckBox noticeUrlBox;
    private JTextField browserField;

    public MiscPage(PreferencesDialog owner) {
        super(owner);
        initComponents();
        layoutComponents();
    }

    @Override
    public void loadSettings() {
        GlobalSettings globals = GlobalSettings.getInstance();
        // The browser command is kept by GUIHelper, not by GlobalSettings.
        browserField.setText(GUIHelper.getBrowserExecutable());

        browserOnStartupBox.setSelected(globals.isOpenLastProjectOnStartup());
        noticeTabsBox.setSelected(globals.isShowMultipleTabsNotice());
        noticeFileAssocBox.setSelected(globals.isShowFileAssociationNotice());
        noticeUrlBox.setSelected(globals.isShowUrlHandlerNotice());
    }

    @Override
    public boolean saveSettings() {
        GlobalSettings globals = GlobalSettings.getInstance();
        // Surrounding whitespace is removed before storing: "  /usr/bin/browser " is stored as
        // "/usr/bin/browser".
        GUIHelper.setBrowserExecutable(browserField.getText().trim());
        // The checkbox named browserOnStartupBox controls opening the last project on startup.
        globals.setOpenLastProjectOnStartup(browserOnStartupBox.isSelected());
        globals.setShowMultipleTabsNotice(noticeTabsBox.isSelected());
        globals.setShowFileAssociationNotice(noticeFileAssocBox.isSelected());
        globals.setShowUrlHandlerNotice(noticeUrlBox.isSelected());
        // Always reports success.
        return true;
    }

    private void initComponents() {
        // Starts out holding a single space until loadSettings replaces the text.
        browserField = new UndoableTextField(" ");
        browserOnStartupBox = new JCheckBox("Open last project on startup");
        noticeTabsBox = new JCheckBox(("Show notice for multiple configuration tabs"));
        noticeFileAssocBox = new JCheckBox(("Show notice for file associations on macOS"));
        noticeUrlBox = new JCheckBox(("Show notice for URL handlers on macOS"));
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0, wrap", "[grow, fill]"));
        add(createStartupPanel());
        add(createMessagesPanel());
        add(createBrowserPanel());
    }

    private JPanel createStartupPanel() {
        JPanel p = ComponentUtils.createTitledPanel("Startup");
        p.add(browserOnStartupBox);
        return p;
    }

    private JPanel createMessagesPanel() {
        JPanel p = ComponentUtils.createTitledPanel("Messages");
        // wrap puts each notice checkbox on a row of its own.
        p.add(noticeTabsBox, "wrap");
        p.add(noticeFileAssocBox, "wrap");
        p.add(noticeUrlBox, "wrap");
        return p;
    }

    private JPanel createBrowserPanel() {
        JPanel p = BorderUtils.createSectionPanel("Browser");
        p.setLayout(new MigLayout("insets 0, wrap", "[grow]"));
        // The label takes the full width so its text wraps; the field follows on a new row after a
        // paragraph gap, also at full width.
        p.add(new MultiLineLabel("Enter the command to start your browser. This is only relevant if the system default does not work."), "growx");
        p.add(browserField, "newline para, growx");
        return p;
    }

}
