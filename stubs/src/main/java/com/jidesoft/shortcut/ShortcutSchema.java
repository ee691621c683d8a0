// Stands in for com.jidesoft.shortcut.ShortcutSchema of the commercial JIDE Action Framework (not served): a
// named key map from command keys to shortcuts; keys it doesn't define come from its parent schema.
package com.jidesoft.shortcut;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortcutSchema {
    private String name;
    private ShortcutSchema parent;
    private boolean editable = true;
    private final Map<String, List<Shortcut>> shortcuts = new LinkedHashMap<>();

    public ShortcutSchema() {
    }

    public ShortcutSchema(String name) {
        this.name = name;
    }

    public ShortcutSchema(String name, ShortcutSchema parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ShortcutSchema getParent() { return parent; }
    /** Built-in schemas are not editable; editors copy them instead. */
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setParent(ShortcutSchema parent) { this.parent = parent; }

    /** The keys this schema defines itself. */
    public List<String> getLocalShortcutKeys() {
        return new ArrayList<>(shortcuts.keySet());
    }

    /** The keys of this schema and its parents. */
    public List<String> getShortcutKeys() {
        Set<String> keys = new LinkedHashSet<>();
        if (parent != null) {
            keys.addAll(parent.getShortcutKeys());
        }
        keys.addAll(shortcuts.keySet());
        return new ArrayList<>(keys);
    }

    public Shortcut[] getLocalShortcuts(String key) {
        List<Shortcut> list = shortcuts.get(key);
        return list == null ? new Shortcut[0] : list.toArray(new Shortcut[0]);
    }

    /** The key's own shortcuts, or its parent's when this schema doesn't define the key. */
    public Shortcut[] getShortcuts(String key) {
        if (shortcuts.containsKey(key) || parent == null) {
            return getLocalShortcuts(key);
        }
        return parent.getShortcuts(key);
    }

    private List<Shortcut> local(String key) {
        return shortcuts.computeIfAbsent(key, k -> {
            List<Shortcut> list = new ArrayList<>();
            if (parent != null) {
                list.addAll(List.of(parent.getShortcuts(k)));
            }
            return list;
        });
    }

    /** Adds a shortcut to the key; a null shortcut only defines the key. */
    public void addShortcut(String key, Shortcut shortcut) {
        List<Shortcut> list = local(key);
        if (shortcut != null && !list.contains(shortcut)) {
            list.add(shortcut);
        }
    }

    /** As addShortcut; with ifAbsent, only if the key has no shortcuts yet. */
    public void addShortcut(String key, Shortcut shortcut, boolean ifAbsent) {
        if (!ifAbsent || getShortcuts(key).length == 0) {
            addShortcut(key, shortcut);
        }
    }

    public void removeShortcut(String key, Shortcut shortcut) {
        local(key).remove(shortcut);
    }

    public void setShortcuts(String key, List<Shortcut> list) {
        shortcuts.put(key, new ArrayList<>(list));
    }

    /** Leaves the key without shortcuts; a schema without parent drops the key, one with a parent keeps it to hide the parent's. */
    public void clearShortcuts(String key) {
        if (parent == null) {
            shortcuts.remove(key);
        } else {
            shortcuts.put(key, new ArrayList<>());
        }
    }

    /** Drops the key's own definition, so the parent's applies again. */
    public void resetShortcuts(String key) {
        shortcuts.remove(key);
    }

    /** The keys bound to the shortcut. */
    public List<String> getKeys(Shortcut shortcut) {
        List<String> result = new ArrayList<>();
        for (String key : getShortcutKeys()) {
            if (List.of(getShortcuts(key)).contains(shortcut)) {
                result.add(key);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
