/*
 * Base for editor commands: each subclass gives a keymap key and an actionPerformed body, and this
 * class turns that key into the action's localized name and its live keyboard accelerator. The
 * constructor stores the editor and, unless shouldInit returns false, runs init, which also
 * registers a listener reference with the editor's shortcut schema manager. Accelerators are not
 * stored but looked up in the active schema whenever getValue is asked for one, and
 * refreshAccelerator makes listeners ask again. A shared reference queue lets each init release
 * listener references already handed back by the garbage collector.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.ToolBarAction;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.lang.ref.ReferenceQueue;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class EditorAction<E extends EditorComponent> extends ToolBarAction
{
    public static final String GROUP_TAG = "editor";

    /**
     * Shared by every action instance; each call to init drains it through cleanUpReferences.
     */
    private static ReferenceQueue<EditorAction> referenceQueue = new ReferenceQueue<>();

    private static void cleanUpReferences()
    {
        ListenerReference ref;
        // poll never blocks and returns null once the queue is empty, so only references already
        // enqueued are released.
        while ((ref = (ListenerReference) referenceQueue.poll()) != null)
        {
            ref.release();
        }
    }

    private E editor;

    public EditorAction(E editor)
    {
        this.editor = editor;

        // init runs inside this constructor, before a subclass's fields and constructor body, so
        // anything it calls, such as getActionKey, must not rely on them.
        if (shouldInit())
        {
            init();
        }
    }

    /**
     * @return whether or not this action's init method should be called from the constructor.
     * Returning false allows subclasses to complete their initialization first.
     */
    protected boolean shouldInit()
    {
        return true;
    }

    protected void init()
    {
        setLocalizedName(getActionKey());

        // Same value as GROUP_TAG.
        putValue("buttonGroupTag", "editor");

        cleanUpReferences();
        ShortcutSchemaManager shortcutManager = getShortcutManager();
        if (shortcutManager != null)
        {
            // The listener gets this action, the shared queue and the manager, so it can be
            // released later through cleanUpReferences.
            shortcutManager.addShortcutSchemaListener(new ListenerReference(this, referenceQueue, shortcutManager));
        }
    }

    protected E getEditor()
    {
        return editor;
    }

    @NotNull
    @Nls
    protected abstract String getActionKey();

    @Override
    public Object getValue(String key)
    {
        ShortcutSchemaManager shortcutManager = getShortcutManager();
        // Any other key, or a missing shortcut manager, falls through to the stored value.
        if (key.equals(Action.ACCELERATOR_KEY) && shortcutManager != null)
        {
            Shortcut[] shortcuts = shortcutManager.getActiveShortcutSchema().getShortcuts(getActionKey());
            for (Shortcut shortcut : shortcuts)
            {
                if (shortcut instanceof KeyboardShortcut)
                {
                    KeyStroke[] keyStrokes = ((KeyboardShortcut) shortcut).getKeyStrokes();
                    // Only the first keystroke of the first keyboard shortcut that has any is
                    // reported; if none qualify, the stored accelerator is returned.
                    if (keyStrokes.length > 0)
                    {
                        return keyStrokes[0];
                    }
                }
            }
        }

        return super.getValue(key);
    }

    @Nullable
    protected ShortcutSchemaManager getShortcutManager()
    {
        return editor.getShortcutSchemaManager();
    }

    public void refreshAccelerator()
    {
        // With null for both values the change is still fired, and listeners then call getValue
        // and pick up the current schema's keystroke.
        firePropertyChange(Action.ACCELERATOR_KEY, null, null);
    }

    public void updateMenuItem(JCheckBoxMenuItem menuItem)
    {
    }

    public void updateState()
    {
    }

    protected void insertText(String text)
    {
        E editor = getEditor();
        // Example: if the selection 5 to 8 ("abc") is replaced by "xy", the caret goes to 8 + 2 -
        // 3 = 7, right after the new text; with no selection and the caret at 4, it goes to 4 + 2
        // - 0 = 6.
        int selectionStart = editor.hasSelection() ? editor.getSelectionEnd() : editor.getCaretPosition();

        String selectedText = editor.getSelectedText();
        int selectedTextLen = selectedText == null ? 0 : selectedText.length();

        editor.setSelectedText(text);
        editor.setCaretPosition(selectionStart + text.length() - selectedTextLen);
        // Called last, once the text and caret are both in their final place.
        editor.onEdit();
    }
}
