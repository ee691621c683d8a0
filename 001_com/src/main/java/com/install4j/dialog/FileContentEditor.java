/*
 * Shows extra file content as a one-line formatted summary with a browse button that opens a full
 * text editor. loadValue copies the content into a working value and refreshes the summary. The
 * editor dialog replaces that value only when it is not cancelled. saveValue writes the value back
 * and reports whether it changed. The panel also serves as the variable editor host and offers
 * only compiler-scope variables.
 */
package com.install4j.dialog;

import com.welneria.codeeditor.editor.EditorDialog;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.PanelFactory;
import com.welneria.internal.gui.TextEditField;
import com.welneria.internal.gui.text.TextFormatter;
import com.install4j.config.associations.ExtraContent;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.propertyeditor.ValueEditor;
import com.install4j.propertyeditor.VariableEditorHost;

import java.util.EnumSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FileContentEditor extends JPanel implements VariableEditorHost {
    private TextEditField valueField;
    private JButton browseButton;
    @Localizable
    private String title;
    private MainFrame frame;
    /**
     * The working copy of the content; the ExtraContent object itself changes only in saveValue.
     */
    private String value;

    public FileContentEditor(MainFrame frame, @Localizable String title) {
        this.title = title;
        this.frame = frame;
        // createComponents must run first, because layout and the listener use the fields it sets.
        createComponents();
        layoutComponents();
        addActionListeners();
    }

    @Override
    public MainFrame getFrame() {
        return frame;
    }

    @Override
    public Set<VariableScope> getSupportedVariableTypes() {
        // Variable menus that ask this host are given only compiler-scope variables.
        return EnumSet.of(VariableScope.COMPILER);
    }

    public void loadValue(ExtraContent fileContent) {
        this.value = fileContent.getContent(false);
        refreshValueField();
    }

    public boolean saveValue(ExtraContent fileContent) {
        // Compares before overwriting, and both sides use getContent(false), so this returns true
        // only if the text differs.
        boolean modified = !this.value.equals(fileContent.getContent(false));
        fileContent.setContent(this.value);
        return modified;
    }

    private void createComponents() {
        valueField = new TextEditField(true);
        browseButton = PanelFactory.createBrowseButton();
    }

    private void addActionListeners() {
        browseButton.addActionListener(e -> openEditor());
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0, wrap", "[grow]"));
        JPanel fieldPanel = PanelFactory.createFieldPanel(valueField, browseButton);

        // With a title, the field panel is added next to a label; without one, it is added alone
        // across the full width.
        if (title != null) {
            ComponentUtils.addLabeled(fieldPanel, "growx", this, title);
        } else {
            add(fieldPanel, "growx");
        }
    }

    private void openEditor() {
        EditorDialog editorDialog = EditorFactory.getEditor(this, EditorFactory.EditorType.TEXT);
        ((ValueEditor) editorDialog).setProperty(null);
        editorDialog.setText(value);
        editorDialog.setVisible(true);
        // On cancel, both the value and the summary stay as they were.
        if (!editorDialog.isCanceled()) {
            value = editorDialog.getEditedText();
            refreshValueField();
        }
    }

    private void refreshValueField() {
        // The field shows a formatted display text, not the raw content.
        valueField.setDisplayText(TextFormatter.format(value));
    }

    /**
     * JPanel does not pass the enabled state to its children, so the field and the button are set
     * directly.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        valueField.setEnabled(b);
        browseButton.setEnabled(b);
    }

}
