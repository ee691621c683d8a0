/*
 * Hands out editor dialogs, one per active window and editor type, creating each on first request
 * and reusing it afterwards. The WeakHashMap lets an entry go once nothing else references its
 * window.
 */
package com.install4j.dialog;

import com.welneria.codeeditor.editor.EditorDialog;
import com.welneria.internal.gui.BaseFrame;
import com.install4j.gui.i18n.I18nEditorPanel;
import com.install4j.propertyeditor.ScriptPreviewEditor;
import com.install4j.propertyeditor.PropertyTextEditor;
import com.install4j.propertyeditor.VariableEditorHost;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class EditorFactory {
    private static WeakHashMap<Window, Map<EditorType, EditorDialog>> editorsByWindow = new WeakHashMap<>();

    public static EditorDialog getEditor(VariableEditorHost variableEditorHost, EditorType editorType) {
        // The host is used only when the dialog is first created. Later calls for the same window
        // and type return that dialog with its original host.
        return editorsByWindow.computeIfAbsent(BaseFrame.getActiveWindow(), w -> new HashMap<>()).computeIfAbsent(editorType, t -> createEditor(variableEditorHost, t));
    }

    private static EditorDialog createEditor(VariableEditorHost variableEditorHost, EditorType editorType) {
        return switch (editorType) {
            case TEXT -> new PropertyTextEditor(variableEditorHost);
            case HTML -> new ScriptPreviewEditor(variableEditorHost);
            case I18N -> new I18nEditorPanel(variableEditorHost);
        };
    }

    public enum EditorType {
        TEXT,
        HTML,
        I18N
    }
}
