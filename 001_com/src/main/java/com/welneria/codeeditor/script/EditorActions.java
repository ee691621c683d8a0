/*
 * Creates, for one script editor, a single instance of each script action and places those
 * instances in the toolbar and menus through MenuBuilder. When the class loads, the static block
 * registers a factory with InputHandler under each KeymapManager key. When such a key fires for an
 * AbstractScriptEditor, the factory asks that editor for its own EditorActions and a getter picks
 * the action. This means a key triggers the action object owned by the editor that received it,
 * while the same object also backs the menu entries built here.
 */
package com.welneria.codeeditor.script;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.codeeditor.editor.actions.EditorActionFactory;
import com.welneria.codeeditor.editor.actions.AnalysisResultAction;
import com.welneria.codeeditor.editor.actions.BlockCommentAction;
import com.welneria.codeeditor.editor.actions.CopyAction;
import com.welneria.codeeditor.editor.actions.CutAction;
import com.welneria.codeeditor.editor.actions.FormatAction;
import com.welneria.codeeditor.editor.actions.GoToLineAction;
import com.welneria.codeeditor.editor.actions.IndentAction;
import com.welneria.codeeditor.editor.actions.LineCommentAction;
import com.welneria.codeeditor.editor.actions.OutdentAction;
import com.welneria.codeeditor.editor.actions.PasteAction;
import com.welneria.codeeditor.editor.actions.ReplaceAction;
import com.welneria.codeeditor.editor.actions.SelectAllAction;
import com.welneria.codeeditor.editor.actions.ShowPopupMenuAction;
import com.welneria.codeeditor.editor.actions.ShowSearchAction;
import com.welneria.codeeditor.editor.actions.TestCompileAction;
import com.welneria.codeeditor.editor.actions.ToggleWrapAction;
import com.welneria.codeeditor.editor.actions.UndoAction;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.jidesoft.editor.action.InputHandler;

import javax.swing.Action;

/**
 * Abstract with a protected constructor, so each script editor obtains its instance through a
 * subclass that passes the editor up.
 */
public abstract class EditorActions extends BaseEditorActions
{
    /**
     * Each field holds one action built in the constructor with this editor. The fields are
     * private and never reassigned, so every menu and key binding for this editor shares the same
     * objects.
     */
    private FormatAction settingsAction;
    private TestCompileAction testCompileAction;
    private ToggleWrapAction completeCodeAction;
    private CopyAction parameterInfoAction;
    private AnalysisResultAction renameAction;
    private SelectAllAction reformatCodeAction;
    private OutdentAction optimizeImportsAction;
    private ShowPopupMenuAction quickFixAction;
    private ReplaceAction refactorAction;
    private ShowSearchAction previousProblemAction;
    private IndentAction nextProblemAction;
    private GoToLineAction extendSelectionAction;
    private PasteAction shrinkSelectionAction;
    private UndoAction showJavadocAction;
    private CutAction javadocOverviewAction;
    private LineCommentAction lineCommentAction;
    private BlockCommentAction blockCommentAction;
    
    static {
        // These registrations run once per class load and apply to every script editor. Because
        // each getter is a method reference, the action a key triggers is chosen per editor at the
        // moment the binding fires.
        registerScriptAction(KeymapManager.TEST_COMPILE_ACTION, EditorActions::getTestCompileAction);
        registerScriptAction(KeymapManager.COMPLETE_CODE_ACTION, EditorActions::getCompleteCodeAction);
        registerScriptAction(KeymapManager.PARAMETER_INFO_ACTION, EditorActions::getParameterInfoAction);
        registerScriptAction(KeymapManager.RENAME_ACTION, EditorActions::getRenameAction);
        registerScriptAction(KeymapManager.REFORMAT_CODE_ACTION, EditorActions::getReformatCodeAction);
        registerScriptAction(KeymapManager.OPTIMIZE_IMPORTS_ACTION, EditorActions::getOptimizeImportsAction);
        registerScriptAction(KeymapManager.QUICK_FIX_ACTION, EditorActions::getQuickFixAction);
        registerScriptAction(KeymapManager.REFACTOR_ACTION, EditorActions::getRefactorAction);
        registerScriptAction(KeymapManager.PREVIOUS_PROBLEM_ACTION, EditorActions::getPreviousProblemAction);
        registerScriptAction(KeymapManager.NEXT_PROBLEM_ACTION, EditorActions::getNextProblemAction);
        registerScriptAction(KeymapManager.EXTEND_SELECTION_ACTION, EditorActions::getExtendSelectionAction);
        registerScriptAction(KeymapManager.SHRINK_SELECTION_ACTION, EditorActions::getShrinkSelectionAction);
        registerScriptAction(KeymapManager.SHOW_JAVADOC_ACTION, EditorActions::getShowJavadocAction);
        // This key and SHOW_JAVADOC_ACTION both resolve to showJavadocAction, so they trigger the
        // same action object.
        registerScriptAction(KeymapManager.JAVADOC_OVERVIEW_ACTION, EditorActions::getShowJavadocAction);
        registerScriptAction(KeymapManager.JAVA_EDITOR_SETTINGS_ACTION, EditorActions::getSettingsAction);
    }

    /**
     * Protected and static, so subclasses can register more keys the same way from their own
     * static blocks.
     */
    protected static void registerScriptAction(String key, BaseEditorActions.ActionSupplier<EditorActions> actionSupplier)
    {
        InputHandler.addAction(key, new EditorActionFactory<AbstractScriptEditor>(AbstractScriptEditor.class) {
            @Override
            protected Action createAction(AbstractScriptEditor editor) {
                // Resolves the supplier against the actions object of the editor that received the
                // key, not against any shared instance.
                return actionSupplier.supply(editor.getEditorActions());
            }
        });
    }

    /**
     * Every action receives this editor. lineCommentAction, blockCommentAction and
     * javadocOverviewAction have no getter, so they are reachable only through the menus built below.
     */
    protected EditorActions(AbstractScriptEditor editor)
    {
        super(editor);
        // The same editor instance is handed to every action constructed here.
        settingsAction = new FormatAction(editor);
        testCompileAction = new TestCompileAction(editor);
        completeCodeAction = new ToggleWrapAction(editor);
        parameterInfoAction = new CopyAction(editor);
        renameAction = new AnalysisResultAction(editor);
        reformatCodeAction = new SelectAllAction(editor);
        optimizeImportsAction = new OutdentAction(editor);
        quickFixAction = new ShowPopupMenuAction(editor);
        refactorAction = new ReplaceAction(editor);
        nextProblemAction = new IndentAction(editor);
        previousProblemAction = new ShowSearchAction(editor);
        extendSelectionAction = new GoToLineAction(editor);
        shrinkSelectionAction = new PasteAction(editor);
        lineCommentAction = new LineCommentAction(editor);
        blockCommentAction = new BlockCommentAction(editor);
        showJavadocAction = new UndoAction(editor);
        javadocOverviewAction = new CutAction(editor);
    }
    
    /**
     * The static block references these getters, so removing or renaming one also requires
     * changing its registration there.
     */
    public FormatAction getSettingsAction()
    {
        return settingsAction;
    }
    
    public ToggleWrapAction getCompleteCodeAction()
    {
        return completeCodeAction;
    }

    public CopyAction getParameterInfoAction()
    {
        return parameterInfoAction;
    }
    
    public AnalysisResultAction getRenameAction()
    {
        return renameAction;
    }
    
    public SelectAllAction getReformatCodeAction()
    {
        return reformatCodeAction;
    }
    
    public OutdentAction getOptimizeImportsAction()
    {
        return optimizeImportsAction;
    }
    
    public ShowPopupMenuAction getQuickFixAction()
    {
        return quickFixAction;
    }
    
    public ReplaceAction getRefactorAction()
    {
        return refactorAction;
    }
    
    public ShowSearchAction getPreviousProblemAction()
    {
        return previousProblemAction;
    }
    
    public IndentAction getNextProblemAction()
    {
        return nextProblemAction;
    }
    
    public GoToLineAction getExtendSelectionAction()
    {
        return extendSelectionAction;
    }
    
    public PasteAction getShrinkSelectionAction()
    {
        return shrinkSelectionAction;
    }

    public TestCompileAction getTestCompileAction()
    {
        return testCompileAction;
    }
    
    public UndoAction getShowJavadocAction()
    {
        return showJavadocAction;
    }
    
    @Override
    public void addToolbarIconsMenu(MenuBuilder b)
    {
        // The base class's toolbar items come first; the settings action is then appended with
        // early priority.
        super.addToolbarIconsMenu(b);
        b.appendAction(settingsAction, MenuBuilder.EARLY_PRIORITY);
    }

    @Override
    protected void addCommonMenuItems(MenuBuilder b)
    {
        super.addCommonMenuItems(b);
        // The selection actions go into the common items with late priority, after whatever the
        // base class added.
        b.appendAction(extendSelectionAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(shrinkSelectionAction, MenuBuilder.LATE_PRIORITY);
    }

    /**
     * Builds three groups by priority. Test-compile comes first, followed by a spacer. The middle
     * group holds seven code actions, a spacer, the previous/next problem pair, and a closing
     * spacer. The late group holds a spacer followed by the line and block comment actions.
     */
    public void addUiComponents(MenuBuilder b)
    {
        b.appendAction(testCompileAction, MenuBuilder.EARLY_PRIORITY);
        b.appendSpacer(MenuBuilder.EARLY_PRIORITY);

        b.appendAction(renameAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(reformatCodeAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(optimizeImportsAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(quickFixAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(refactorAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(completeCodeAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(parameterInfoAction, MenuBuilder.MIDDLE_PRIORITY);
        
        b.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(previousProblemAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(nextProblemAction, MenuBuilder.MIDDLE_PRIORITY);
        
        b.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        // Two spacers in a row at different priorities: the first closes the middle group and the
        // second opens the late group.
        b.appendSpacer(MenuBuilder.LATE_PRIORITY);
        b.appendAction(lineCommentAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(blockCommentAction, MenuBuilder.LATE_PRIORITY);
    }

    @Override
    public void addNavigationMenuItems(MenuBuilder b)
    {
        // The Javadoc pair follows the base navigation items, separated by a middle-priority
        // spacer.
        super.addNavigationMenuItems(b);
        b.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(showJavadocAction, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(javadocOverviewAction, MenuBuilder.MIDDLE_PRIORITY);
    }
    
    @Override
    public void addEditMenuItems(MenuBuilder b)
    {
        // These entries reuse the objects placed by addUiComponents and addNavigationMenuItems.
        // Components built from a Swing Action follow its enabled state, so every placement of an
        // action changes together.
        super.addEditMenuItems(b);
        b.appendSpacer(MenuBuilder.LATE_PRIORITY);
        b.appendAction(showJavadocAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(renameAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(reformatCodeAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(optimizeImportsAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(quickFixAction, MenuBuilder.LATE_PRIORITY);
        b.appendAction(refactorAction, MenuBuilder.LATE_PRIORITY);
    }

    @Override
    protected boolean hasOptionalActions()
    {
        return false;
    }
}
