/*
 * Dialog for a start-menu link to a URL, adding a target URL field and a favicon checkbox to the
 * base name and icon fields. Each hook calls the base version first. Validation then requires a
 * non-blank URL, and saving compares the URL and checkbox with the config before writing the
 * trimmed URL and the favicon flag.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.definitiontree.FolderNode;
import com.install4j.runtime.beans.screens.components.ProgramGroupUrlConfig;
import com.welneria.internal.gui.SectionLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import net.miginfocom.swing.MigLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProgramGroupUrlDialog extends ProgramGroupEntryDialog<ProgramGroupUrlConfig> {
    public static final String URL_TEXT_FIELD_NAME = "urlTextField";
    public static final String FAVICON_CHECKBOX_NAME = "faviconCheckbox";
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
        super.setupControls();
        txtUrl = new UndoableTextField();
        txtUrl.setName(URL_TEXT_FIELD_NAME);
        chkFavicon = new JCheckBox("Use favicon from the above URL");
        chkFavicon.setName(FAVICON_CHECKBOX_NAME);
    }

    @Override
    protected JComponent createCenterPanel() {
        // Same grid as the file dialog: section label, name and URL rows, a paragraph gap, then
        // section label, icon and the favicon checkbox, followed by an unrelated gap.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][fill, grow]", "[][][]para[][][]unrel"));
        panel.add(new SectionLabel("Mandatory settings"), "spanx, growx");
        panel.add(new JLabel("Display name:"));
        panel.add(wrapTextField(getNameTextField()));
        panel.add(new JLabel("Target URL:"));
        panel.add(wrapTextField(txtUrl));
        panel.add(new SectionLabel("Optional settings"), "spanx, growx");
        panel.add(new JLabel("Display icon:"));
        panel.add(createFileChooserButton(getIconTextField(), new IconFileChooserProvider()));
        // Spans both columns since the checkbox carries its own label.
        panel.add(chkFavicon, "spanx");
        return panel;
    }

    @Override
    public void setConfig(ProgramGroupUrlConfig config, FolderNode parentNode) {
        // The base call resets the modified flag and loads name and icon before the URL fields are
        // filled.
        super.setConfig(config, parentNode);
        txtUrl.setText(config.getUrl());
        chkFavicon.setSelected(config.isFavicon());
    }

    @Override
    protected boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        // Runs only after the base name checks pass, so one warning at most is shown.
        return !checkEmpty(txtUrl, "target URL");
    }

    @Override
    protected void saveConfig(ProgramGroupUrlConfig config) {
        super.saveConfig(config);
        // Compared before the setters below so the old values are still in the config.
        checkModified(txtUrl, config.getUrl());
        checkModified(chkFavicon, config.isFavicon());

        // Stored trimmed, matching the trimmed comparison in checkModified.
        config.setUrl(txtUrl.getText().trim());
        config.setFavicon(chkFavicon.isSelected());
    }
}
