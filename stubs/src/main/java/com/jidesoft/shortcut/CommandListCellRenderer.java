// Stands in for com.jidesoft.shortcut.CommandListCellRenderer of the commercial JIDE Action Framework (not
// served): shows a command of a ShortcutEditor with its shortcuts, in another colour where the active schema
// changed them.
package com.jidesoft.shortcut;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class CommandListCellRenderer extends DefaultListCellRenderer {
    protected Color COLOR_MODIFIED = new Color(0, 0, 200);
    protected Color COLOR_MODIFIED_SELECTED = Color.WHITE;
    protected Color COLOR_DEFAULT = Color.BLACK;
    protected Color COLOR_DEFAULT_SELECTED = Color.WHITE;
    protected Color COLOR_DISABLE = Color.GRAY;

    private final ShortcutEditor editor;

    public CommandListCellRenderer(ShortcutEditor editor) {
        this.editor = editor;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String key = String.valueOf(value);
        ShortcutSchema schema = editor.getShortcutSchemaManager().getActiveShortcutSchema();
        List<String> texts = new ArrayList<>();
        boolean modified = false;
        if (schema != null) {
            for (Shortcut s : schema.getShortcuts(key)) {
                texts.add(s.toString());
            }
            modified = schema.getParent() != null && schema.getLocalShortcutKeys().contains(key);
        }
        setText(texts.isEmpty() ? key : key + "  (" + String.join("; ", texts) + ")");
        if (!list.isEnabled()) {
            setForeground(COLOR_DISABLE);
        } else if (modified) {
            setForeground(isSelected ? COLOR_MODIFIED_SELECTED : COLOR_MODIFIED);
        } else {
            setForeground(isSelected ? COLOR_DEFAULT_SELECTED : COLOR_DEFAULT);
        }
        return this;
    }
}
