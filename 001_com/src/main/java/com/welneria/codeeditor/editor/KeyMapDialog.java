/*
 * Shows a dialog for editing keyboard shortcuts in the schema manager held by the KeymapManager
 * singleton. The center panel is a shortcut editor bound to that schema manager. Pressing OK saves
 * the schema and then runs the base dialog's OK handling. The title comes from the message bundle
 * and the size from the two constants.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions.KeymapManager2;
import com.welneria.internal.gui.BaseDialog2;
import com.jidesoft.shortcut.ShortcutEditor;

import java.awt.Window;

import javax.swing.JComponent;

public class KeyMapDialog extends BaseDialog2
    {

    // ----------------------------------------------------------------------
    // SECTION: CONSTANTS
    // ----------------------------------------------------------------------

    private static final int FRAME_WIDTH = 600;
    /**
     * Returned through getFrameWidth and getFrameHeight as the dialog's size.
     */
    private static final int FRAME_HEIGHT = 800;


    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private ShortcutEditor shortcutEditor;


    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    public KeyMapDialog(Window parent)
        {
        super(parent);
        initDialog();
        }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    @Override
    protected String getTitleText()
        {
        return EditorMessages.getString("edit.key.map.title");
        }

    @Override
    protected JComponent createCenterPanel()
        {
        KeymapManager2 keymap = KeymapManager.getInstance().getSchemaManager();
        // The panel works on the schema manager returned by KeymapManager, the same instance that
        // doOk saves.
        shortcutEditor = new ShortcutEditorPanel(keymap);
        return shortcutEditor;
        }

    @Override
    protected void doOk()
        {
        // Saving comes before super.doOk, so the schema is written before the base OK handling
        // runs.
        KeymapManager.getInstance().getSchemaManager().save();
        super.doOk();
        }

    @Override
    protected int getFrameWidth()
        {
        return FRAME_WIDTH;
        }

    @Override
    protected int getFrameHeight()
        {
        return FRAME_HEIGHT;
        }

    }
