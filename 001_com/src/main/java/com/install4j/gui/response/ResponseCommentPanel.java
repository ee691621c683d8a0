/*
 * "Response File" tab of the installer variable editor. It edits the comment written for a
 * variable into the response file and a checkbox saying whether the variable's definition is
 * written at all. The description text is routed through the base DescriptionPanel: getDescription
 * and setDescription map it to the variable's response-file comment. The checkbox is loaded in
 * updateView but written back only by saveToModel, which ResponseFileEditor calls from
 * createContent. The description area is wrapped as dependent on the checkbox and indented beneath
 * it.
 */
package com.install4j.gui.response;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.definitiontree.DescriptionPanel;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ResponseCommentPanel extends DescriptionPanel<InstallerVariable, InstallerVariablesPane> {
    private JCheckBox writeCheckBox;

    public ResponseCommentPanel(ResponseFileEditor editor) {
        super(editor);
    }

    @Override
    protected void setDescription(@Localizable String s) {
        getConfig().setResponseFileComment(s);
    }

    @Override
    protected void initState() {
        super.initState();
        // The checkbox is created in initState because setupComponents, layoutContent and
        // wrapComponent all use it afterwards.
        writeCheckBox = new JCheckBox("Write variable definition to the response file");
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        // Toggling only marks the panel as modified; the flag reaches the variable when
        // saveToModel runs.
        ActionListener listener = e -> modified();
        writeCheckBox.addActionListener(listener);
    }

    @Override
    protected void layoutContent() {
        // The checkbox is added before the base content so it sits above the description, and
        // "wrap" ends its MigLayout row.
        add(writeCheckBox, "wrap");
        super.layoutContent();
    }

    @Override
    public void updateView() {
        super.updateView();
        InstallerVariable conf = getConfig();
        writeCheckBox.setSelected(conf.isWriteToResponseFile());
    }

    public void saveToModel() {
        getConfig().setWriteToResponseFile(writeCheckBox.isSelected());
    }

    @Override
    protected String getDescription() {
        return getConfig().getResponseFileComment(false);
    }

    @Override
    protected String getHeaderText() {
        return "Write the following comment to the response file. " +
                "Non-empty lines will automatically be prefixed with # if necessary. Leave empty if no comment should be written.";
    }

    @Override
    protected String getFooterText() {
        return "Description of installer variable";
    }

    @Override
    protected JComponent wrapComponent(JComponent component) {
        // Ties the description component to writeCheckBox through a dependent panel.
        return BorderUtils.createDependentPanel(component, writeCheckBox);
    }

    @Override
    protected String formatText(String s) {
        // Appends an indent to the given MigLayout constraints. For example, "growx" becomes
        // "growx,gapleft " followed by INDENT_GAP.
        return s + ",gapleft " + ButtonSizes.INDENT_GAP;
    }

    @Override
    protected boolean isRuntimeVariablesShown() {
        return true;
    }
}
