/*
 * Dialog for one folder's access rights: a checkbox that turns on an override and a Unix mode
 * editor tied to it. Callers set the flag and mode through the setters and read them back through
 * the getters. Those accessors use controls that are created in setupControls. OK closes the
 * dialog only when the override is off or the editor's input validates.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.UnixModeEditor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FolderPropertiesDialog extends BaseDialog2 {
    private JCheckBox unixModeBox;
    private UnixModeEditor modeEditor;

    public FolderPropertiesDialog(MainFrame mainFrame) {
        super(mainFrame);
        initDialog();
    }

    public boolean isOverrideEnabled() {
        return unixModeBox.isSelected();
    }

    public void setOverrideEnabled(boolean overrideEnabled) {
        unixModeBox.setSelected(overrideEnabled);
    }

    public String getUnixMode() {
        return modeEditor.getText();
    }

    public void setUnixMode(String unixMode) {
        modeEditor.setText(unixMode);
    }

    @Override
    protected int getFrameWidth() {
        return -1;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected String getTitleText() {
        return "Folder Properties";
    }

    @Override
    protected void setupControls() {
        // The base setup runs first, then the checkbox and the editor are created. The editor
        // starts from the directory default rights.
        super.setupControls();

        unixModeBox = new JCheckBox("Override default Unix mode:");
        // The editor is passed to BorderUtils.bindEnabled together with the checkbox, and the
        // returned editor is kept for the accessors and layout.
        modeEditor = BorderUtils.bindEnabled(new UnixModeEditor(DefaultAccessRights.DIRECTORY), unixModeBox);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel cp = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));
        cp.add(createAccessRightsPanel());
        return cp;
    }

    private JPanel createAccessRightsPanel() {
        JPanel panel = BorderUtils.createTitledPanel("Access Rights");
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        // The note spans both columns and is placed on its own row, so the checkbox and the editor
        // share the row below it.
        panel.add(new MultiLineLabel("The default setting for the Unix directory mode can be adjusted on the \"File Options\" step."), "spanx, growx, wrap para");
        panel.add(unixModeBox);
        panel.add(modeEditor);
        return panel;
    }

    @Override
    protected void doOk() {
        // When the override is off, the mode text is not validated at all. When it is on, an
        // invalid mode keeps the dialog open.
        if (!unixModeBox.isSelected() || modeEditor.validateInput()) {
            super.doOk();
        }
    }
}
