// Stands in for com.jidesoft.shortcut.ShortcutSchemaListener of the commercial JIDE Action Framework (not served).
package com.jidesoft.shortcut;

import java.util.EventListener;

public interface ShortcutSchemaListener extends EventListener {
    void shortcutSchemaChanged(ShortcutSchemaEvent event);
}
