/*
 * Selector dialog for the project's i18n messages, built by MessageTreeModel from the principal
 * language's bundles. It also acts as the VariableEditorHost for an I18nEditorPanel. editValue
 * opens the principal language's custom localization file in that panel as plain text. After a
 * confirmed edit, it writes the text back and rebuilds the tree, so added or changed keys appear
 * at once. Node values come from the tree itself, which is why formatValue returns nothing.
 */
package com.install4j.gui.i18n;

import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.melmedor.b.settings.Language;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableSelectorDialog;
import com.install4j.propertyeditor.VariableEditorHost;

import java.awt.Window;
import java.io.File;

public class I18nMessageDialog extends VariableSelectorDialog implements VariableEditorHost {
    private I18nEditorPanel editorDialog;

    public I18nMessageDialog(Window window, MainFrame frame) {
        super(window, frame);
    }

    @Override
    protected boolean useCompactDetail() {
        return false;
    }

    @Override
    protected VariableScope getSelectedLabel() {
        return VariableScope.I18N;
    }

    @Override
    protected String formatValue(String key) {
        // Message texts are already stored in each node's VariableDefinition by MessageTreeModel,
        // so no separate value lookup is needed.
        return "";
    }

    /**
     * Always returns the principal language of the project.
     */
    private Language getPrincipalLanguage() {
        return getFrame().getProject2().getApplicationSettings().getLanguageSettings().getPrincipalLanguage();
    }

    @Override
    protected RegistryTreeModel createModel() {
        return new MessageTreeModel(this);
    }

    @Override
    protected boolean collectSelectedValues() {
        return false;
    }

    @Override
    protected boolean collectSelectedNodes() {
        return true;
    }

    /**
     * The editor dialog is created once and reused. If no custom file is configured or it cannot
     * be read, the user has already been told and nothing opens.
     */
    @Override
    protected void editValue() {
        if (editorDialog == null) {
            editorDialog = new I18nEditorPanel(this);
            editorDialog.setProperty(null);
        }

        Language language = getPrincipalLanguage();
        // getCustomBundleFile shows its own dialog when nothing is configured. readFile returns ""
        // for a file that does not exist yet, so the user can start it in the editor.
        File customBundleFile = LocalizationFiles.getCustomBundleFile(language);
        if (customBundleFile == null) {
            return;
        }

        String content = LocalizationFiles.readFile(customBundleFile);
        if (content == null) {
            return;
        }
        editorDialog.setText(content);
        // The principal language's info is attached to the editor component under "editorMemento"
        // on every opening, so it follows changes of the principal language between openings.
        editorDialog.getEditor().getEditorComponent().putClientProperty("editorMemento", language.getLanguageInfo());
        editorDialog.setVisible(true);
        if (!editorDialog.isCanceled()) {
            // The edited text is written back without comparing it to the original, and reloadTree
            // makes MessageTreeModel read the custom bundle again.
            LocalizationFiles.writeFile(customBundleFile, editorDialog.getEditedText());
            reloadTree();
        }
    }

    @Override
    protected String getEmptyValueText() {
        return "[empty message]";
    }

    @Override
    protected String getDetailTitle() {
        return "Message in Principal Language";
    }
}
