// Stands in for com.jidesoft.shortcut.ShortcutSchemaManager of the commercial JIDE Action Framework (not
// served): the key maps by name, the active one, and listeners told about changes.
package com.jidesoft.shortcut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps schemas in a list looked up by name, a new one replacing any of the same name; the active
 * schema falls back to the first when its name matches none, and among the setters only
 * setActiveShortcutSchemaName notifies listeners.
 */
public class ShortcutSchemaManager {
    public static final int SHORTCUT_SCHEMA_ACTIVATED = 1;
    public static final int SHORTCUT_SCHEMA_CHANGED = 2;

    private final List<ShortcutSchema> schemas = new ArrayList<>();
    private final List<ShortcutSchemaListener> listeners = new CopyOnWriteArrayList<>();
    private String activeShortcutSchemaName;

    public List<ShortcutSchema> getShortcutSchemas() {
        return new ArrayList<>(schemas);
    }

    public ShortcutSchema getShortcutSchema(String name) {
        for (ShortcutSchema schema : schemas) {
            if (schema.getName() != null && schema.getName().equals(name)) {
                return schema;
            }
        }
        return null;
    }

    /** Adds a schema, replacing one of the same name. */
    public void addShortcutSchema(ShortcutSchema schema) {
        ShortcutSchema old = getShortcutSchema(schema.getName());
        if (old != null) {
            schemas.set(schemas.indexOf(old), schema);
        } else {
            schemas.add(schema);
        }
    }

    public void removeShortcutSchema(ShortcutSchema schema) {
        schemas.remove(schema);
    }

    public void removeAllShortcutSchemas() {
        schemas.clear();
    }

    public String getActiveShortcutSchemaName() {
        return activeShortcutSchemaName;
    }

    public void setActiveShortcutSchemaName(String name) {
        activeShortcutSchemaName = name;
        fireShortcutSchemaChanged(new ShortcutSchemaEvent(this, SHORTCUT_SCHEMA_ACTIVATED, name));
    }

    /** The active schema, or the first one if none is active. */
    public ShortcutSchema getActiveShortcutSchema() {
        ShortcutSchema schema = getShortcutSchema(activeShortcutSchemaName);
        return schema != null || schemas.isEmpty() ? schema : schemas.get(0);
    }

    public void addShortcutSchemaListener(ShortcutSchemaListener l) {
        listeners.add(l);
    }

    public void removeShortcutSchemaListener(ShortcutSchemaListener l) {
        listeners.remove(l);
    }

    public void fireShortcutSchemaChanged(ShortcutSchemaEvent event) {
        for (ShortcutSchemaListener l : listeners) {
            l.shortcutSchemaChanged(event);
        }
    }
}
