package com.install4j.beans.propertypanel;

import com.install4j.api.beaninfo.EnumerationMapEntry;
import com.install4j.api.beaninfo.EnumerationMapper;
import com.install4j.propertyeditor.EnumIconCellEditor;
import com.install4j.propertyeditor.EnumIconTableRenderer;
import com.install4j.propertyeditor.ScriptEditorContext;
import com.install4j.propertyeditor.TextValueMapper;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.grid.EditorContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The cell editors and renderers of one bean panel, keyed by value type and editor context.
 * Editors are registered as factories and created once until clearCaches is called; a type
 * without an editor for the requested context falls back to its default context, then to its
 * superclass (the File editors serve ExternalFile).
 */
public class EditorRegistry {

    public static final EditorContext multilineContext = new EditorContext("multiline");
    public static final EditorContext htmlContext = new EditorContext("html");
    /** The context of script properties and script strings: the name of ScriptEditorContext. */
    public static final EditorContext richTextContext = new EditorContext(ScriptEditorContext.SCRIPT_TYPE);
    public static final EditorContext widgetContext = new EditorContext("widget");
    public static final EditorContext formComponentContext = new EditorContext("formComponent");
    public static final ConverterContext externalFileContext = new ConverterContext("externalFile");

    private record Key(Class<?> type, EditorContext context) {
    }

    private final Map<Key, Supplier<? extends CellEditor>> editorFactories = new HashMap<>();
    private final Map<Key, CellEditor> editors = new HashMap<>();
    private final Map<Key, TableCellRenderer> renderers = new HashMap<>();

    public void registerEditor(Class<?> type, Supplier<? extends CellEditor> factory, EditorContext context) {
        Key key = new Key(type, context);
        editorFactories.put(key, factory);
        editors.remove(key);
    }

    public void registerRenderer(Class<?> type, TableCellRenderer renderer, EditorContext context) {
        renderers.put(new Key(type, context), renderer);
    }

    /**
     * Registers a renderer and an editor that show the entries of the mapper, under the mapper's
     * context.
     */
    public void registerEnumeration(EnumerationMapper enumerationMapper) {
        EnumerationMapEntry[] entries = enumerationMapper.getEnumerationMapEntries();
        Object[] values = new Object[entries.length];
        String[] labels = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            values[i] = entries[i].getValue();
            labels[i] = entries[i].getDisplayName();
        }
        Class<?> type = enumerationMapper.getEnumerationClass();
        EnumConverter converter = new EnumConverter(enumerationMapper.getContext(), type, values, labels);
        EditorContext context = new EditorContext(enumerationMapper.getContext());
        registerRenderer(type, new EnumIconTableRenderer(converter, TextValueMapper.IDENTITY), context);
        registerEditor(type, () -> new EnumIconCellEditor(converter, TextValueMapper.IDENTITY), context);
    }

    public CellEditor getCellEditor(Class<?> type, EditorContext context) {
        Key key = findKey(editorFactories, type, context);
        if (key == null) {
            return null;
        }
        return editors.computeIfAbsent(key, k -> editorFactories.get(k).get());
    }

    public TableCellRenderer getCellRenderer(Class<?> type, EditorContext context) {
        Key key = findKey(renderers, type, context);
        return key == null ? null : renderers.get(key);
    }

    private static Key findKey(Map<Key, ?> map, Class<?> type, EditorContext context) {
        Key key = new Key(type, context == null ? EditorContext.DEFAULT_CONTEXT : context);
        if (map.containsKey(key)) {
            return key;
        }
        key = new Key(type, EditorContext.DEFAULT_CONTEXT);
        return map.containsKey(key) ? key : type.getSuperclass() == null ? null : findKey(map, type.getSuperclass(), context);
    }

    /**
     * Drops the created editors, so the next request builds them anew for the current bean.
     */
    public void clearCaches() {
        editors.clear();
    }
}
