// Stands in for com.jidesoft.shortcut.ShortcutSchemaEvent of the commercial JIDE Action Framework (not served).
package com.jidesoft.shortcut;

import java.util.EventObject;

public class ShortcutSchemaEvent extends EventObject {
    private final int id;
    private final String schemaName;

    public ShortcutSchemaEvent(Object source, int id, String schemaName) {
        super(source);
        this.id = id;
        this.schemaName = schemaName;
    }

    public int getID() {
        return id;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
