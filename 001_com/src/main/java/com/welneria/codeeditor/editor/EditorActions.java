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

/**
 * Holds one action of each kind bound to a single editor and adds them to toolbar and menu
 * builders.
 */
public class EditorActions {
    private UndoAction clipboardActions;
    private RedoAction searchActions;
    private CopyAction navigationActions;
    private CutAction commentActions;
    private PasteAction indentActions;
    private HelpAction helpActions;
    private ToolBarConfigurator iconMenuBinder;

    protected EditorActions(EditorComponent editor) {
        clipboardActions = new UndoAction(editor);
        searchActions = new RedoAction(editor);
        navigationActions = new CopyAction(editor);
        commentActions = new CutAction(editor);
        indentActions = new PasteAction(editor);
        helpActions = new HelpAction(editor);
        // Builds the toolbar-icons submenu from the editor's config source.
        iconMenuBinder = new EditorAdapter(editor.getConfigSource());
    }

    public UndoAction getClipboardActions() {
        return clipboardActions;
    }

    public RedoAction getSearchActions() {
        return searchActions;
    }

    public CopyAction getNavigationActions() {
        return navigationActions;
    }

    public CutAction getCommentActions() {
        return commentActions;
    }

    public PasteAction getIndentActions() {
        return indentActions;
    }

    public HelpAction getHelpActions() {
        return helpActions;
    }

    /**
     * Holds only the last three actions, without the first two and the spacer that addToolbarItems
     * adds.
     */
    public void addEditMenuItems(MenuBuilder menuBuilder) {
        menuBuilder.appendAction(navigationActions, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(commentActions, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(indentActions, MenuBuilder.MIDDLE_PRIORITY);
    }

    public void addToolbarIconsMenu(MenuBuilder menuBuilder) {
        JMenu toolMenu = new GuiConstants(EditorMessages.getString("tool.bar.icons.menu"));
        toolMenu.setIcon(BorderUtils.TOOL_BAR_ICON);
        iconMenuBinder.populateMenu(toolMenu);
        // The spacer separates the icons submenu from the items added earlier at the same
        // priority.
        menuBuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);
        menuBuilder.appendItem(toolMenu, MenuBuilder.LATE_PRIORITY);
    }

    /**
     * All items share MIDDLE_PRIORITY. The first two actions come first, then a spacer, then the
     * other three.
     */
    public void addToolbarItems(MenuBuilder menuBuilder) {
        menuBuilder.appendAction(clipboardActions, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(searchActions, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(navigationActions, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(commentActions, MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendAction(indentActions, MenuBuilder.MIDDLE_PRIORITY);
    }

    public void addHelpMenuItems(MenuBuilder menuBuilder) {
        menuBuilder.appendAction(helpActions, MenuBuilder.LEADING_PRIORITY);
    }
}
