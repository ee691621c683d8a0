/*
 * Opens the key map dialog, then fires a shortcut schema change so that listeners, including those
 * every editor action registers in init, can refresh their accelerators.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;
import com.jidesoft.shortcut.ShortcutSchemaEvent;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ResetShortcutsAction extends EditorAction<AbstractCodeEditor>
{
    /**
     * Event id carried by every schema-change event this action fires.
     */
    public static final int SCHEMA_EVENT_ID = 9199;

    public ResetShortcutsAction(AbstractCodeEditor editor)
    {
        super(editor);

        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
        }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The event is fired only after showKeyMapDialog returns and carries the schema name
        // active at that point.
        getEditor().showKeyMapDialog();

        ShortcutSchemaManager shortcutManager = getShortcutManager();
        // With no manager there is nothing to notify, so no event is fired.
        if (shortcutManager != null)
        {
            shortcutManager.fireShortcutSchemaChanged(new ShortcutSchemaEvent(this, SCHEMA_EVENT_ID, shortcutManager.getActiveShortcutSchemaName()));
        }
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The action's own name and accelerator are found under this key.
        return KeymapManager.KEY_MAP_ACTION;
    }
}
