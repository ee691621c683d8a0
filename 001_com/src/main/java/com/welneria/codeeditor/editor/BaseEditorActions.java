/*
 * Holds an editor's text-editing, search and navigation actions and places them into the edit
 * menu, toolbar lists and navigation submenu at fixed priorities. At class load, a static block
 * registers the reset-shortcuts and help actions by name with the input handler. Each registration
 * looks up the current editor's action set when the action is created, so a keymap entry resolves
 * to that editor's own instance. Subclasses decide through hasOptionalActions whether a
 * select-word action exists. That answer is read both in the constructor and when the menus are
 * built.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.actions.EditorActionFactory;
import com.welneria.codeeditor.actions2.DeleteCharAction;
import com.welneria.codeeditor.actions2.DeleteLineAction;
import com.welneria.codeeditor.actions2.DeleteWordAction;
import com.welneria.codeeditor.actions2.DuplicateAction;
import com.welneria.codeeditor.actions2.FindAction;
import com.welneria.codeeditor.actions2.FindNextAction;
import com.welneria.codeeditor.actions2.FindPreviousAction;
import com.welneria.codeeditor.actions2.GotoLineAction;
import com.welneria.codeeditor.actions2.IndentAction;
import com.welneria.codeeditor.actions2.JoinLinesAction;
import com.welneria.codeeditor.actions2.PasteSpecialAction;
import com.welneria.codeeditor.actions2.QuickSearchAction;
import com.welneria.codeeditor.actions2.RectangularSelectAction;
import com.welneria.codeeditor.actions2.ReplaceAction;
import com.welneria.codeeditor.actions2.ResetShortcutsAction;
import com.welneria.codeeditor.actions2.SelectAllAction;
import com.welneria.codeeditor.actions2.SelectWordAction;
import com.welneria.codeeditor.actions2.ToggleCaseAction;
import com.welneria.codeeditor.actions2.UnindentAction;
import com.welneria.internal.gui.AcceleratedCheckBoxMenuItem;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.jidesoft.editor.action.InputHandler;

import javax.swing.Action;

/**
 * Creates one instance of every editor action per editor.
 */
public abstract class BaseEditorActions
    extends EditorActions
    {

    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private PasteSpecialAction pasteSpecialAction;
    private RectangularSelectAction rectangularSelectAction;
    private SelectAllAction selectAllAction;
    /**
     * Null when hasOptionalActions returns false.
     */
    private SelectWordAction optionalAction;
    private DeleteCharAction deleteCharAction;
    private DeleteWordAction deleteWordAction;
    private DeleteLineAction deleteLineAction;
    private JoinLinesAction joinLinesAction;
    private DuplicateAction duplicateAction;
    private IndentAction indentAction;
    private UnindentAction unindentAction;
    private ToggleCaseAction toggleCaseAction;

    private FindAction findAction;
    private ReplaceAction replaceAction;
    private FindNextAction findNextAction;
    private FindPreviousAction findPreviousAction;

    private QuickSearchAction quickSearchAction;
    private GotoLineAction gotoLineAction;

    private ResetShortcutsAction resetShortcutsAction;


    // ----------------------------------------------------------------------
    // SECTION: NESTED TYPES
    // ----------------------------------------------------------------------

    @FunctionalInterface
    public static interface ActionSupplier<A>
        {
        /**
         * Picks one action out of an action set; in practice it is supplied as a method reference
         * to a getter.
         */
        Action supply(A editor);
        }


    // ----------------------------------------------------------------------
    // SECTION: STATIC INITIALIZATION
    // ----------------------------------------------------------------------

    static
        {
        // Runs once when the class loads, so these names are registered before any editor exists.
        // EditorActions::getHelpActions fits because the supplier receives a BaseEditorActions,
        // which is an EditorActions.
        registerAction(KeymapManager.KEY_MAP_ACTION, BaseEditorActions::getResetShortcutsAction);
        registerAction(KeymapManager.HELP_ACTION, EditorActions::getHelpActions);
        }

    public static void registerAction(String name, ActionSupplier<BaseEditorActions> supplier)
        {
        // The factory is bound to AbstractCodeEditor; for a given editor it fetches that editor's
        // action set and applies the supplier, so each editor gets its own action rather than a
        // shared one.
        InputHandler.addAction(name, new EditorActionFactory<AbstractCodeEditor>(AbstractCodeEditor.class)
            {
            @Override
            protected Action createAction(AbstractCodeEditor editor)
                {
                BaseEditorActions actions = editor.getActions();
                return supplier.supply(actions);
                }
            });
        }


    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    protected BaseEditorActions(AbstractCodeEditor editor)
        {
        super(editor);

        pasteSpecialAction = new PasteSpecialAction(editor);
        rectangularSelectAction = new RectangularSelectAction(editor);
        selectAllAction = new SelectAllAction(editor);

        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialized and must not depend on them.
        if (hasOptionalActions())
            {
            optionalAction = new SelectWordAction(editor);
            }

        deleteCharAction = new DeleteCharAction(editor);
        deleteWordAction = new DeleteWordAction(editor);
        deleteLineAction = new DeleteLineAction(editor);
        joinLinesAction = new JoinLinesAction(editor);
        duplicateAction = new DuplicateAction(editor);
        indentAction = new IndentAction(editor);
        unindentAction = new UnindentAction(editor);
        toggleCaseAction = new ToggleCaseAction(editor);

        findAction = new FindAction(editor);
        replaceAction = new ReplaceAction(editor);
        findNextAction = new FindNextAction(editor);
        findPreviousAction = new FindPreviousAction(editor);

        quickSearchAction = new QuickSearchAction(editor);
        gotoLineAction = new GotoLineAction(editor);

        resetShortcutsAction = new ResetShortcutsAction(editor);
        }


    // ----------------------------------------------------------------------
    // SECTION: ACCESSOR METHODS
    // ----------------------------------------------------------------------

    public FindAction getFindAction()
        {
        return findAction;
        }

    public ReplaceAction getReplaceAction() {
        return replaceAction;
    }

    public ResetShortcutsAction getResetShortcutsAction()
        {
        return resetShortcutsAction;
        }


    // ----------------------------------------------------------------------
    // SECTION: OVERRIDEABLES
    // ----------------------------------------------------------------------

    protected boolean hasOptionalActions()
        {
        // Must give the same answer on every call: addCommonMenuItems checks it again and would
        // append a null action if it turned true after the constructor saw false.
        return true;
        }

    @Override
    public void addEditMenuItems(MenuBuilder menubuilder)
        {
        super.addEditMenuItems(menubuilder);
        // After the base edit items, the edit menu gets Paste Special and a check box item that
        // toggles rectangular selection.
        menubuilder.appendAction(pasteSpecialAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendItem(rectangularSelectAction.createCheckBoxMenuItem(), MenuBuilder.MIDDLE_PRIORITY);
        }

    @Override
    public void addToolbarIconsMenu(MenuBuilder menubuilder)
        {
        // Reset Shortcuts is appended before the base items at the same priority, so it comes
        // ahead of them.
        menubuilder.appendAction(resetShortcutsAction, MenuBuilder.MIDDLE_PRIORITY);
        super.addToolbarIconsMenu(menubuilder);
        }

    @Override
    public void addToolbarItems(MenuBuilder menubuilder)
        {
        super.addToolbarItems(menubuilder);
        menubuilder.appendAction(pasteSpecialAction, MenuBuilder.MIDDLE_PRIORITY);
        // The toolbar list wraps the same action in an AcceleratedCheckBoxMenuItem, while the edit
        // menu uses the item the action creates itself.
        menubuilder.appendItem(new AcceleratedCheckBoxMenuItem(rectangularSelectAction) , MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);

        // Subclasses can override addCommonMenuItems to change the select group without touching
        // the rest of this order.
        addCommonMenuItems(menubuilder);

        menubuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);
        // The delete, line and case actions follow at late priority, grouped by spacers, after the
        // select group.
        menubuilder.appendAction(deleteCharAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(deleteWordAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(deleteLineAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(joinLinesAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(duplicateAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(indentAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(unindentAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(toggleCaseAction, MenuBuilder.LATE_PRIORITY);
        }

    protected void addCommonMenuItems(MenuBuilder menubuilder)
        {
        menubuilder.appendAction(selectAllAction, MenuBuilder.LATE_PRIORITY);
        if (hasOptionalActions())
            {
            menubuilder.appendAction(optionalAction, MenuBuilder.LATE_PRIORITY);
            }
        }

    public void addNavigationMenuItems(MenuBuilder menubuilder)
        {
        // Find actions come first, then quick search, then go to line, each group separated by a
        // spacer and all at middle priority.
        menubuilder.appendAction(findAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(replaceAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(findNextAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(findPreviousAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(quickSearchAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(gotoLineAction, MenuBuilder.MIDDLE_PRIORITY);
        }

    }
