/*
 * Dialog for editing a start menu URL link, adding a target URL field and a favicon checkbox to
 * the name and icon controls of the base entry dialog. The controls are built in setupControls and
 * placed in createCenterPanel. setConfig fills them from a config, validateInput requires a
 * non-blank URL, and saveConfig records changes and writes the values back.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.welneria.internal.gui.HeadingLabel;
import com.welneria.internal.gui.widgets.TextField;
import com.install4j.ide.gui.shared.tree.FolderNode;
import com.install4j.runtime.beans.screens.components.ProgramGroupUrlConfig;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ProgramGroupUrlDialog extends ProgramGroupEntryDialog<ProgramGroupUrlConfig> {
    /**
     * Assigned to the components with setName so they can be found by name in the component
     * hierarchy.
     */
    public final static String URL_TEXT_FIELD_NAME = "urlTextField";
    public final static String FAVICON_CHECKBOX_NAME = "faviconCheckbox";

    private JTextField txtUrl;
    private JCheckBox chkFavicon;

    public ProgramGroupUrlDialog(ProgramGroupDefinitionTree tree) {
        super(tree);
    }

    @Override
    protected String getTitleText() {
        return "Edit Start Menu URL Link";
    }

    @Override
    protected void setupControls() {
        // The base controls must exist before this dialog adds its own and before
        // createCenterPanel asks for the name and icon fields.
        super.setupControls();
        txtUrl = new TextField();
        txtUrl.setName(URL_TEXT_FIELD_NAME);
        chkFavicon = new JCheckBox("Use favicon from the above URL");
        chkFavicon.setName(FAVICON_CHECKBOX_NAME);
    }

    @Override
    protected JComponent createCenterPanel() {
        // Two columns, with labels left and a growing field right, wrapping after each row. The
        // row gaps put paragraph spacing between the mandatory and optional groups and an
        // unrelated gap at the end.
        JPanel p = new JPanel(new MigLayout("insets 0, wrap", "[][fill, grow]", "[][][]para[][][]unrel"));
        p.add(new HeadingLabel("Mandatory settings"), "spanx, growx");
        p.add(new JLabel("Display name:"));
        p.add(wrapTextField(getNameTextField()));
        p.add(new JLabel("Target URL:"));
        p.add(wrapTextField(txtUrl));
        p.add(new HeadingLabel("Optional settings"), "spanx, growx");
        p.add(new JLabel("Display icon:"));
        p.add(createFileChooserButton(getIconTextField(), new IconFileChooserProvider()));
        // The checkbox spans both columns so its long text is not squeezed into the label column.
        p.add(chkFavicon, "spanx");
        return p;
    }

    @Override
    public void setConfig(ProgramGroupUrlConfig config, FolderNode parent) {
        super.setConfig(config, parent);
        txtUrl.setText(config.getUrl());
        chkFavicon.setSelected(config.isFavicon());
    }

    @Override
    protected boolean validateInput() {
        // The URL check only runs if the base checks pass. checkEmpty reports true when the field
        // is empty, hence the negation.
        return super.validateInput() && !checkEmpty(txtUrl, "target URL");
    }

    @Override
    protected void saveConfig(ProgramGroupUrlConfig config) {
        super.saveConfig(config);
        // Changes are compared against the config's old values, so these calls must come before
        // the setters below overwrite them.
        checkModified(txtUrl, config.getUrl());
        checkModified(chkFavicon, config.isFavicon());
        // Surrounding whitespace is dropped from the stored URL.
        config.setUrl(txtUrl.getText().trim());
        config.setFavicon(chkFavicon.isSelected());
    }
}
