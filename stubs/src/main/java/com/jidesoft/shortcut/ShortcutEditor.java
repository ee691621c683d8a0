// Stands in for com.jidesoft.shortcut.ShortcutEditor of the commercial JIDE Action Framework (not served): a
// panel that edits the active schema of a ShortcutSchemaManager: a filtered list of commands, the
// shortcuts of the chosen command, and a field to record a new key stroke to add.
package com.jidesoft.shortcut;

import com.jidesoft.grid.QuickFilterField;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class ShortcutEditor extends JPanel {
    private final ShortcutSchemaManager manager;
    private final boolean editable;
    private final DefaultListModel<String> commands = new DefaultListModel<>();
    private final DefaultListModel<Shortcut> shortcuts = new DefaultListModel<>();
    private final JList<String> commandList = new JList<>(commands);
    private final JList<Shortcut> shortcutList = new JList<>(shortcuts);
    private QuickFilterField filterField;
    private ShortcutField shortcutField;

    public ShortcutEditor(ShortcutSchemaManager manager, boolean editable) {
        super(new BorderLayout(5, 5));
        this.manager = manager;
        this.editable = editable;
        initComponents();
    }

    public ShortcutSchemaManager getShortcutSchemaManager() {
        return manager;
    }

    protected QuickFilterField createFilterField() {
        return new QuickFilterField();
    }

    @SuppressWarnings("rawtypes")
    protected ListCellRenderer createListCellRenderer() {
        return new CommandListCellRenderer(this);
    }

    protected ShortcutField createShortcutField() {
        return new ShortcutField();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        filterField = createFilterField();
        filterField.addActionListener(e -> updateCommands());
        add(filterField, BorderLayout.NORTH);

        commandList.setCellRenderer(createListCellRenderer());
        commandList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        commandList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateShortcuts();
            }
        });

        JPanel right = new JPanel(new BorderLayout(5, 5));
        right.add(new JLabel("Shortcuts:"), BorderLayout.NORTH);
        shortcutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        right.add(new JScrollPane(shortcutList), BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout(5, 5));
        shortcutField = createShortcutField();
        bottom.add(shortcutField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        JButton add = new JButton("Add");
        add.addActionListener(e -> addShortcut());
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> removeShortcut());
        buttons.add(add);
        buttons.add(remove);
        bottom.add(buttons, BorderLayout.SOUTH);
        right.add(bottom, BorderLayout.SOUTH);
        add.setEnabled(editable);
        remove.setEnabled(editable);
        shortcutField.setEnabled(editable);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(commandList), right);
        split.setResizeWeight(0.75);
        add(split, BorderLayout.CENTER);
        updateCommands();
    }

    private ShortcutSchema schema() {
        return manager.getActiveShortcutSchema();
    }

    private void updateCommands() {
        String selected = commandList.getSelectedValue();
        commands.clear();
        ShortcutSchema schema = schema();
        if (schema != null) {
            List<String> keys = new ArrayList<>(schema.getShortcutKeys());
            keys.sort(String.CASE_INSENSITIVE_ORDER);
            for (String key : keys) {
                if (filterField.matches(key)) {
                    commands.addElement(key);
                }
            }
        }
        commandList.setSelectedValue(selected, true);
    }

    private void updateShortcuts() {
        shortcuts.clear();
        String key = commandList.getSelectedValue();
        if (key != null && schema() != null) {
            for (Shortcut s : schema().getShortcuts(key)) {
                shortcuts.addElement(s);
            }
        }
    }

    /** The active schema if it may be changed, else an editable copy derived from it, made the active one. */
    private ShortcutSchema editableSchema() {
        ShortcutSchema schema = schema();
        if (schema != null && !schema.isEditable()) {
            String name = schema.getName() + " (copy)";
            if (manager.getShortcutSchema(name) == null) {
                manager.addShortcutSchema(new ShortcutSchema(name, schema));
            }
            manager.setActiveShortcutSchemaName(name);
            schema = schema();
        }
        return schema;
    }

    private void addShortcut() {
        String key = commandList.getSelectedValue();
        if (key != null && schema() != null && shortcutField.getKeyStroke() != null) {
            editableSchema().addShortcut(key, new KeyboardShortcut(shortcutField.getKeyStroke()));
            shortcutField.setKeyStroke(null);
            changed();
        }
    }

    private void removeShortcut() {
        String key = commandList.getSelectedValue();
        Shortcut shortcut = shortcutList.getSelectedValue();
        if (key != null && shortcut != null && schema() != null) {
            editableSchema().removeShortcut(key, shortcut);
            changed();
        }
    }

    private void changed() {
        updateShortcuts();
        commandList.repaint();
        manager.fireShortcutSchemaChanged(new ShortcutSchemaEvent(this, ShortcutSchemaManager.SHORTCUT_SCHEMA_CHANGED, manager.getActiveShortcutSchemaName()));
    }
}
