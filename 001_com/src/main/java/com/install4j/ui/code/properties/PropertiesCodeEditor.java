/*
 * Provides a properties-file editor with variable support that can insert a system message for the
 * selected language as a new line. insertMessage first finds the language id with getSelectedKey,
 * which reads the "editorMemento" client property. It then loads that language's bundle as
 * key=value strings through a static per-language cache and shows them in a MessagePickerDialog
 * that is reused. The picked line goes in at the start of the caret's line. createActions supplies
 * an OverrideSystemMessageEditor, whose action calls insertMessage.
 */
package com.install4j.ui.code.properties;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.columns.ConfigurableTable;
import com.melmedor.config.BundleCache;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variable.VariableValueFormatter;
import com.install4j.propertyeditor.CodeEditorSupport;
import com.install4j.searchsequence.language.LanguageRow;
import com.install4j.runtime.util.FileResourceBundle;
import com.jidesoft.editor.SyntaxDocument;
import com.jidesoft.editor.tokenmarker.PropsTokenMarker;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.text.BadLocationException;

public final class PropertiesCodeEditor extends AbstractCodeEditor implements VariableValueFormatter {
    /**
     * Shared by all editors and keyed by language id. Because it is a WeakHashMap, an entry can
     * drop out once its key string is no longer strongly held, and loadProperties then rebuilds
     * it.
     */
    private static WeakHashMap<String, List<String>> cache = new WeakHashMap<>();
    private MessagePickerDialog messageDialog;
    private final MainFrame context;

    /**
     * Returns the cached list if there is one. Otherwise it turns each bundle entry into
     * "key=value" in the entry set's order, stores the list and returns it.
     */
    private static List<String> loadProperties(String language) {
        List<String> entries = cache.get(language);
        if (entries == null) {
            FileResourceBundle bundle = BundleCache.getInstance().getBundle(language);
            entries = new ArrayList<>();
            for (Map.Entry<Object, Object> entry : bundle.getProperties().entrySet()) {
                // Newlines inside values are kept as they are here, and insertMessage escapes them
                // when it inserts.
                entries.add(entry.getKey() + "=" + entry.getValue());
            }
            cache.put(language, entries);
        }
        return entries;
    }

    private Set<VariableScope> variables;

    public PropertiesCodeEditor(MainFrame context, Window parent, String helpTopic, Set<VariableScope> variables) {
        super(parent, CodeEditorSupport.getInstance(), helpTopic);
        this.context = context;
        this.variables = variables;
        initialize();
    }

    @Override
    public String formatValue(VariableScope scope, ValueContext valueContext) {
        return scope.formatReference(valueContext);
    }


    protected OverrideSystemMessageEditor usesSimpleMetrics() {
        return new OverrideSystemMessageEditor(this, context, variables);
    }

    @Override
    protected void configureEditor() {
        super.configureEditor();
        setTokenMarker(new PropsTokenMarker());
    }

    public void insertMessage() {
        // Created once and reused. The cast assumes the editor's window is a BaseDialog.
        if (messageDialog == null) {
            messageDialog = new MessagePickerDialog((BaseDialog) getWindow());
        }
        String language = getSelectedKey();
        // Items are set again on each call, because the selected language can change between
        // calls.
        messageDialog.setItems(loadProperties(language));
        messageDialog.setVisible(true);
        // Nothing is inserted when the dialog is canceled.
        if (!messageDialog.isCanceled()) {
            String value = messageDialog.getSelectedValue();
            int pos = getCaretPosition();
            SyntaxDocument document = getDocument();
            try {
                // move back to the start of the current line
                while (pos > 0 && !document.getText(pos - 1, 1).equals("\n")) {
                    pos--;
                }
                if (pos == 1 && !document.getText(0, 1).equals("\n")) {
                    pos = 0;
                }
                // Escaping "\n" keeps a multi-line message on one properties line. The trailing
                // newline makes it a line of its own, so with the caret inside "a=b", "k=v\n" goes
                // in front and "a=b" moves down.
                document.insertString(pos, value.replace("\n", "\\n") + "\n", null);
            } catch (BadLocationException e1) {
                // A failed insert is only printed, and the user is not told.
                e1.printStackTrace();
            }
        }
    }

    private String getSelectedKey() {
        // The value is either a ConfigurableTable of language rows or a BundleCache.LanguageInfo.
        Object value = getClientProperty("editorMemento");
        Language selectedLanguage;
        if (value instanceof ConfigurableTable) {
            ConfigurableTable<LanguageRow> table = (ConfigurableTable<LanguageRow>) value;
            // Uses the row being edited, not the selected row. If no row is being edited (-1), the
            // project's principal language is used.
            int selectedRow = table.getEditingRow();
            LanguageRow selectedItem = selectedRow >= 0 ? table.getRowAt(selectedRow) : null;
            LanguageSettings languageSettings = context.getProject2().getApplicationSettings().getLanguageSettings();
            if (selectedItem == null) {
                selectedLanguage = languageSettings.getPrincipalLanguage();
            } else {
                selectedLanguage = selectedItem.getLanguage();
            }
        } else {
            // Any value that is not a table is treated as a LanguageInfo, and its value is used
            // directly as the language id.
            return ((BundleCache.LanguageInfo) value).getValue();
        }
        return selectedLanguage.getId();
    }

    @Override
    protected BaseEditorActions createActions() {
        return usesSimpleMetrics();
    }
}
