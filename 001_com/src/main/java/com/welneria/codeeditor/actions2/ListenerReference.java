package com.welneria.codeeditor.actions2;

import com.jidesoft.shortcut.ShortcutSchemaEvent;
import com.jidesoft.shortcut.ShortcutSchemaListener;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Listens to a shortcut manager for an editor action without keeping the action alive: a changed
 * schema refreshes the action's accelerator, and release unregisters the listener once the action
 * is gone.
 */
public class ListenerReference extends WeakReference<EditorAction> implements ShortcutSchemaListener {
    private final ShortcutSchemaManager manager;

    public ListenerReference(EditorAction action, ReferenceQueue<EditorAction> queue, ShortcutSchemaManager manager) {
        super(action, queue);
        this.manager = manager;
    }

    @Override
    public void shortcutSchemaChanged(ShortcutSchemaEvent event) {
        EditorAction action = get();
        if (action != null) {
            action.refreshAccelerator();
        }
    }

    public void release() {
        manager.removeShortcutSchemaListener(this);
    }
}
