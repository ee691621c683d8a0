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
 * Creates one instance of every editor action per editor. The getters go by field: getCaretAction
 * returns the FindAction, getClipboardAction the ReplaceAction, and getHelpAction the
 * ResetShortcutsAction.
 */
public abstract class BaseEditorActions
    extends EditorActions
    {

    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private PasteSpecialAction primaryAction;
    private RectangularSelectAction lineWrapAction;
    private SelectAllAction commentAction;
    private SelectWordAction optionalAction;
    private DeleteCharAction editAction;
    private DeleteWordAction formatAction;
    private DeleteLineAction navigateAction;
    private JoinLinesAction findAction;
    private DuplicateAction replaceAction;
    private IndentAction gotoAction;
    private UnindentAction indentAction;
    private ToggleCaseAction selectionAction;

    private FindAction caretAction;
    private ReplaceAction clipboardAction;
    private FindNextAction lineAction;
    private FindPreviousAction markAction;

    private QuickSearchAction viewAction;
    private GotoLineAction foldAction;

    private ResetShortcutsAction helpAction;


    // ----------------------------------------------------------------------
    // SECTION: NESTED TYPES
    // ----------------------------------------------------------------------

    @FunctionalInterface
    public static interface ActionSupplier<A>
        {
        Action supply(A editor);
        }


    // ----------------------------------------------------------------------
    // SECTION: STATIC INITIALIZATION
    // ----------------------------------------------------------------------

    static
        {
        // Runs once when the class loads. It registers these names globally with InputHandler, and
        // the actual action is resolved per editor when it is used.
        registerAction(KeymapManager.KEY_MAP_ACTION, BaseEditorActions::getHelpAction);
        registerAction(KeymapManager.HELP_ACTION, EditorActions::getHelpActions);
        }

    public static void registerAction(String name, ActionSupplier<BaseEditorActions> supplier)
        {
        // The registered entry is shared by all editors, but createAction takes the action from
        // the given editor's own actions, so each editor works on its own instances.
        InputHandler.addAction(name, new EditorActionFactory<AbstractCodeEditor>(AbstractCodeEditor.class)
            {
            @Override
            protected Action createAction(AbstractCodeEditor editor)
                {
                // This is null if the editor's initialize() has not run yet, and the supplier then
                // receives null.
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

        primaryAction = new PasteSpecialAction(editor);
        lineWrapAction = new RectangularSelectAction(editor);
        commentAction = new SelectAllAction(editor);

        // When this is false, optionalAction stays null; addCommonMenuItems checks the same flag
        // before appending it. An override runs during this constructor, before subclass fields
        // are set, so it must not depend on them.
        if (hasOptionalActions())
            {
            optionalAction = new SelectWordAction(editor);
            }

        editAction = new DeleteCharAction(editor);
        formatAction = new DeleteWordAction(editor);
        navigateAction = new DeleteLineAction(editor);
        findAction = new JoinLinesAction(editor);
        replaceAction = new DuplicateAction(editor);
        gotoAction = new IndentAction(editor);
        indentAction = new UnindentAction(editor);
        selectionAction = new ToggleCaseAction(editor);

        caretAction = new FindAction(editor);
        clipboardAction = new ReplaceAction(editor);
        lineAction = new FindNextAction(editor);
        markAction = new FindPreviousAction(editor);

        viewAction = new QuickSearchAction(editor);
        foldAction = new GotoLineAction(editor);

        helpAction = new ResetShortcutsAction(editor);
        }


    // ----------------------------------------------------------------------
    // SECTION: ACCESSOR METHODS
    // ----------------------------------------------------------------------

    public FindAction getCaretAction()
        {
        return caretAction;
        }

    public ReplaceAction getClipboardAction() {
        return clipboardAction;
    }

    public ResetShortcutsAction getHelpAction()
        {
        return helpAction;
        }


    // ----------------------------------------------------------------------
    // SECTION: OVERRIDEABLES
    // ----------------------------------------------------------------------

    protected boolean hasOptionalActions()
        {
        // Overrides must return the same value on every call. It is read in the constructor and
        // again when menus are built, and false followed by true would append a null action.
        return true;
        }

    @Override
    public void addEditMenuItems(MenuBuilder menubuilder)
        {
        super.addEditMenuItems(menubuilder);
        menubuilder.appendAction(primaryAction, MenuBuilder.MIDDLE_PRIORITY);
        // The edit menu gets the check-box item from the action itself, while the toolbar wraps
        // the same action in an AcceleratedCheckBoxMenuItem, so both stay tied to one toggle
        // state.
        menubuilder.appendItem(lineWrapAction.createCheckBoxMenuItem(), MenuBuilder.MIDDLE_PRIORITY);
        }

    @Override
    public void addToolbarIconsMenu(MenuBuilder menubuilder)
        {
        // The help action is added before the superclass's items.
        menubuilder.appendAction(helpAction, MenuBuilder.MIDDLE_PRIORITY);
        super.addToolbarIconsMenu(menubuilder);
        }

    @Override
    public void addToolbarItems(MenuBuilder menubuilder)
        {
        super.addToolbarItems(menubuilder);
        menubuilder.appendAction(primaryAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendItem(new AcceleratedCheckBoxMenuItem(lineWrapAction) , MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);

        // Sits between two spacers; subclasses can override addCommonMenuItems to change this
        // group without touching the rest of the layout.
        addCommonMenuItems(menubuilder);

        menubuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(editAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(formatAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(navigateAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(findAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(replaceAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(gotoAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(indentAction, MenuBuilder.LATE_PRIORITY);
        menubuilder.appendAction(selectionAction, MenuBuilder.LATE_PRIORITY);
        }

    protected void addCommonMenuItems(MenuBuilder menubuilder)
        {
        menubuilder.appendAction(commentAction, MenuBuilder.LATE_PRIORITY);
        if (hasOptionalActions())
            {
            menubuilder.appendAction(optionalAction, MenuBuilder.LATE_PRIORITY);
            }
        }

    public void addNavigationMenuItems(MenuBuilder menubuilder)
        {
        menubuilder.appendAction(caretAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(clipboardAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(lineAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(markAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(viewAction, MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menubuilder.appendAction(foldAction, MenuBuilder.MIDDLE_PRIORITY);
        }

    }
