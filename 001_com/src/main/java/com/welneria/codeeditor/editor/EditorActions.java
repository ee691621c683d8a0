/*
 * Creates one undo, redo, copy, cut, paste and help action for a given editor, plus a toolbar
 * configurator built from that editor's config source. The objects are kept for the life of this
 * holder. Callers either fetch single actions through the getters or pass a MenuBuilder to one of
 * the add methods. Those methods append the same shared instances at fixed priorities, so one
 * action object can sit in several menus and toolbars at once.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions2.CopyAction;
import com.welneria.codeeditor.actions2.CutAction;
import com.welneria.codeeditor.actions2.HelpAction;
import com.welneria.codeeditor.actions2.PasteAction;
import com.welneria.codeeditor.actions2.RedoAction;
import com.welneria.codeeditor.actions2.UndoAction;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ToolBarConfigurator;
import com.welneria.internal.gui.toolbar.MenuBuilder;

import javax.swing.JMenu;

public class EditorActions {
    private UndoAction undoAction;
    private RedoAction redoAction;
    private CopyAction copyAction;
    private CutAction cutAction;
    private PasteAction pasteAction;
    private HelpAction helpActions;
    private ToolBarConfigurator iconMenuBinder;

    /**
     * Every action receives the same editor, so all of them act on that one component; the
     * constructor is protected, so instances are made from within the package or a subclass.
     */
    protected EditorActions(EditorComponent editor) {
        undoAction = new UndoAction(editor);
        redoAction = new RedoAction(editor);
        copyAction = new CopyAction(editor);
        cutAction = new CutAction(editor);
        pasteAction = new PasteAction(editor);
        helpActions = new HelpAction(editor);
        iconMenuBinder = new EditorAdapter(editor.getConfigSource());
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }

    public RedoAction getRedoAction() {
        return redoAction;
    }

    public CopyAction getCopyAction() {
        return copyAction;
    }

    public CutAction getCutAction() {
        return cutAction;
    }

    public PasteAction getPasteAction() {
        return pasteAction;
    }

    public HelpAction getHelpActions() {
        return helpActions;
    }

    /**
     * Appends only the clipboard actions; undo and redo are appended by addToolbarItems instead.
     */
    public void addEditMenuItems(MenuBuilder menuBuilder) {
        menuBuilder.appendAction(copyAction, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(cutAction, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(pasteAction, MenuBuilder.MIDDLE_PRIORITY);
    }

    /**
     * Builds a submenu whose items iconMenuBinder fills in, then appends a spacer followed by the
     * submenu, both at LATE_PRIORITY.
     */
    public void addToolbarIconsMenu(MenuBuilder menuBuilder) {
        JMenu toolMenu = new GuiConstants(EditorMessages.getString("tool.bar.icons.menu"));
        toolMenu.setIcon(BorderUtils.TOOL_BAR_ICON);
        iconMenuBinder.populateMenu(toolMenu);
        menuBuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);
        menuBuilder.appendItem(toolMenu, MenuBuilder.LATE_PRIORITY);
    }

    /**
     * Appends undo, redo, a spacer, then copy, cut and paste, all at MIDDLE_PRIORITY;
     * EditorDialog.buildMenuBar also uses this for its Edit menu.
     */
    public void addToolbarItems(MenuBuilder menuBuilder) {
        menuBuilder.appendAction(undoAction, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(redoAction, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(copyAction, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(cutAction, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(pasteAction, MenuBuilder.MIDDLE_PRIORITY);
    }

    public void addHelpMenuItems(MenuBuilder menuBuilder) {
        menuBuilder.appendAction(helpActions, MenuBuilder.LEADING_PRIORITY);
    }
}
