// Stands in for com.jidesoft.grid.CellEditorManager of the commercial JIDE Grids (not served): a registry of
// cell editor factories by value type and EditorContext; TreeTable asks it for the editor of a cell.
package com.jidesoft.grid;

import javax.swing.CellEditor;
import java.util.HashMap;
import java.util.Map;

public class CellEditorManager {
    private static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> FACTORIES = new HashMap<>();

    public static synchronized void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        FACTORIES.computeIfAbsent(type, t -> new HashMap<>()).put(context == null ? EditorContext.DEFAULT_CONTEXT : context, factory);
    }

    public static void registerEditor(Class<?> type, CellEditorFactory factory) {
        registerEditor(type, factory, EditorContext.DEFAULT_CONTEXT);
    }

    public static synchronized void unregisterEditor(Class<?> type, EditorContext context) {
        Map<EditorContext, CellEditorFactory> map = FACTORIES.get(type);
        if (map != null) {
            map.remove(context == null ? EditorContext.DEFAULT_CONTEXT : context);
        }
    }

    /** The editor for the type and context, falling back to the type's default context and its superclasses; null if none. */
    public static synchronized CellEditor getEditor(Class<?> type, EditorContext context) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Map<EditorContext, CellEditorFactory> map = FACTORIES.get(c);
            if (map != null) {
                CellEditorFactory factory = context != null ? map.get(context) : null;
                if (factory == null && c == type) {
                    factory = map.get(EditorContext.DEFAULT_CONTEXT);
                }
                if (factory != null) {
                    return factory.create();
                }
            }
        }
        return null;
    }
}
