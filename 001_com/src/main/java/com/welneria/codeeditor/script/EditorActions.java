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
 * Holds one instance of each editor action for a single CodeEditor and places them in the
 * settings, common, toolbar, view and popup menus. No code in this class reassigns the fields
 * after the constructor, so menus and key bindings share the same objects.
 */
public abstract class EditorActions extends BaseEditorActions
{
    private FormatAction caretActions;
    private TestCompileAction formatActions;
    private ToggleWrapAction clipboardActions2;
    private CopyAction searchActions2;
    private AnalysisResultAction navigationActions2;
    private SelectAllAction editActions;
    private OutdentAction foldActions;
    private ShowPopupMenuAction lineActions;
    private ReplaceAction selectionActions;
    private ShowSearchAction markerActions;
    private IndentAction macroActions;
    private GoToLineAction completionActions;
    private PasteAction codeActions;
    private UndoAction refactorActions;
    private CutAction debugActions;
    private LineCommentAction templateActions;
    private BlockCommentAction hoverActions;
    
    static {
        // Runs once when the class loads. Each key resolves to an action of the editor the binding
        // fires in, so all editors share these key registrations but not the action objects.
        registerAction2(KeymapManager.TEST_COMPILE_ACTION, EditorActions::getFormatActions);
        registerAction2(KeymapManager.COMPLETE_CODE_ACTION, EditorActions::getClipboardActions2);
        registerAction2(KeymapManager.PARAMETER_INFO_ACTION, EditorActions::getSearchActions2);
        registerAction2(KeymapManager.RENAME_ACTION, EditorActions::getNavigationActions2);
        registerAction2(KeymapManager.REFORMAT_CODE_ACTION, EditorActions::getEditActions);
        registerAction2(KeymapManager.OPTIMIZE_IMPORTS_ACTION, EditorActions::getFoldActions);
        registerAction2(KeymapManager.QUICK_FIX_ACTION, EditorActions::getLineActions);
        registerAction2(KeymapManager.REFACTOR_ACTION, EditorActions::getSelectionActions);
        registerAction2(KeymapManager.PREVIOUS_PROBLEM_ACTION, EditorActions::getMarkerActions);
        registerAction2(KeymapManager.NEXT_PROBLEM_ACTION, EditorActions::getMacroActions);
        registerAction2(KeymapManager.EXTEND_SELECTION_ACTION, EditorActions::getCompletionActions);
        registerAction2(KeymapManager.SHRINK_SELECTION_ACTION, EditorActions::getCodeActions);
        // This key and the next resolve to the same action instance.
        registerAction2(KeymapManager.SHOW_JAVADOC_ACTION, EditorActions::getRefactorActions);
        registerAction2(KeymapManager.JAVADOC_OVERVIEW_ACTION, EditorActions::getRefactorActions);
        registerAction2(KeymapManager.JAVA_EDITOR_SETTINGS_ACTION, EditorActions::getCaretActions);
    }

    /**
     * The supplier is applied to the EditorActions of the editor that receives the key event,
     * through editor.getEditorActions().
     */
    protected static void registerAction2(String key, BaseEditorActions.ActionSupplier<EditorActions> actionSupplier)
    {
        InputHandler.addAction(key, new EditorActionFactory<AbstractScriptEditor>(AbstractScriptEditor.class) {
            @Override
            protected Action createAction(AbstractScriptEditor editor) {
                return actionSupplier.supply(editor.getEditorActions());
            }
        });
    }

    /**
     * Every action receives this editor. templateActions, hoverActions and debugActions have no
     * getter, so they are reachable only through the menus built below.
     */
    protected EditorActions(AbstractScriptEditor editor)
    {
        super(editor);
        caretActions = new FormatAction(editor);
        formatActions = new TestCompileAction(editor);
        clipboardActions2 = new ToggleWrapAction(editor);
        searchActions2 = new CopyAction(editor);
        navigationActions2 = new AnalysisResultAction(editor);
        editActions = new SelectAllAction(editor);
        foldActions = new OutdentAction(editor);
        lineActions = new ShowPopupMenuAction(editor);
        selectionActions = new ReplaceAction(editor);
        macroActions = new IndentAction(editor);
        markerActions = new ShowSearchAction(editor);
        completionActions = new GoToLineAction(editor);
        codeActions = new PasteAction(editor);
        templateActions = new LineCommentAction(editor);
        hoverActions = new BlockCommentAction(editor);
        refactorActions = new UndoAction(editor);
        debugActions = new CutAction(editor);
    }
    
    public FormatAction getCaretActions()
    {
        return caretActions;
    }
    
    public ToggleWrapAction getClipboardActions2()
    {
        return clipboardActions2;
    }

    public CopyAction getSearchActions2()
    {
        return searchActions2;
    }
    
    public AnalysisResultAction getNavigationActions2()
    {
        return navigationActions2;
    }
    
    public SelectAllAction getEditActions()
    {
        return editActions;
    }
    
    public OutdentAction getFoldActions()
    {
        return foldActions;
    }
    
    public ShowPopupMenuAction getLineActions()
    {
        return lineActions;
    }
    
    public ReplaceAction getSelectionActions()
    {
        return selectionActions;
    }
    
    public ShowSearchAction getMarkerActions()
    {
        return markerActions;
    }
    
    public IndentAction getMacroActions()
    {
        return macroActions;
    }
    
    public GoToLineAction getCompletionActions()
    {
        return completionActions;
    }
    
    public PasteAction getCodeActions()
    {
        return codeActions;
    }

    public TestCompileAction getFormatActions()
    {
        return formatActions;
    }
    
    public UndoAction getRefactorActions()
    {
        return refactorActions;
    }
    
    @Override
    public void addToolbarIconsMenu(MenuBuilder b)
    {
        super.addToolbarIconsMenu(b);
        b.appendAction(caretActions, MenuBuilder.EARLY_PRIORITY);
    }

    @Override
    protected void addCommonMenuItems(MenuBuilder b)
    {
        super.addCommonMenuItems(b);
        b.appendAction(completionActions, MenuBuilder.LATE_PRIORITY);
        b.appendAction(codeActions, MenuBuilder.LATE_PRIORITY);
    }

    /**
     * Several of these actions are also added to the popup menu as the same Action instances, so
     * their enabled state is shared between both places.
     */
    public void addUiComponents(MenuBuilder b)
    {
        b.appendAction(formatActions, MenuBuilder.EARLY_PRIORITY);
        b.appendSpacer(MenuBuilder.EARLY_PRIORITY);

        b.appendAction(navigationActions2, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(editActions, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(foldActions, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(lineActions, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(selectionActions, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(clipboardActions2, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(searchActions2, MenuBuilder.MIDDLE_PRIORITY);
        
        b.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(markerActions, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(macroActions, MenuBuilder.MIDDLE_PRIORITY);
        
        // One spacer closes the middle group and the next one opens the late group.
        b.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        b.appendSpacer(MenuBuilder.LATE_PRIORITY);
        b.appendAction(templateActions, MenuBuilder.LATE_PRIORITY);
        b.appendAction(hoverActions, MenuBuilder.LATE_PRIORITY);
    }

    @Override
    public void addNavigationMenuItems(MenuBuilder b)
    {
        super.addNavigationMenuItems(b);
        b.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(refactorActions, MenuBuilder.MIDDLE_PRIORITY);
        b.appendAction(debugActions, MenuBuilder.MIDDLE_PRIORITY);
    }
    
    @Override
    public void addEditMenuItems(MenuBuilder b)
    {
        super.addEditMenuItems(b);
        b.appendSpacer(MenuBuilder.LATE_PRIORITY);
        b.appendAction(refactorActions, MenuBuilder.LATE_PRIORITY);
        b.appendAction(navigationActions2, MenuBuilder.LATE_PRIORITY);
        b.appendAction(editActions, MenuBuilder.LATE_PRIORITY);
        b.appendAction(foldActions, MenuBuilder.LATE_PRIORITY);
        b.appendAction(lineActions, MenuBuilder.LATE_PRIORITY);
        b.appendAction(selectionActions, MenuBuilder.LATE_PRIORITY);
    }

    /**
     * Reports that this set of actions has no optional actions.
     */
    @Override
    protected boolean hasOptionalActions()
    {
        return false;
    }
}
