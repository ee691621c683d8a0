/*
 * Provides a dialog for editing a Java expression or script snippet, where subclasses supply the
 * libraries, compiler versions and the compile step. Every editor request (completion, hover,
 * rename, formatting, imports, quick fixes) goes through runAnalysis, which runs on the caller's
 * thread, or runAnalysisAsync, which runs on one static single-thread executor and hands the
 * result back on the event thread. Both paths write the source into the shared currentScript under
 * a class-wide lock before running the task against the Eclipse bridge, so setScript must have set
 * that snippet first. close() runs a test compile behind a progress dialog and reports the result.
 * Formatter settings are cached and reloaded when a hash of the editor settings and the profile
 * file's modification time changes. On macOS, the first time a dialog is shown, system hotkeys are
 * checked against the completion shortcut and a warning panel may be added above the editor.
 */
package com.welneria.codeeditor.script;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.Icons;
import com.welneria.codeeditor.actions.EditorSettings;
import com.welneria.codeeditor.actions.JavaVersion;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.analysis.CodeAssistant;
import com.welneria.codeeditor.analysis.AnalysisResult;
import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.DocumentAnalysis;
import com.welneria.codeeditor.analysis.EditContext;
import com.welneria.codeeditor.analysis.ElementInfo;
import com.welneria.codeeditor.analysis.HighlightInfo;
import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.analysis.ImportChange;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.analysis.RefactorResult;
import com.welneria.codeeditor.analysis.Snippet;
import com.welneria.codeeditor.analysis.SuggestionPopup;
import com.welneria.codeeditor.analysis.eclipse.EclipseBridge;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.AbstractEditorWindow;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.codeeditor.snippet.CodeSnippet;
import com.welneria.codeeditor.snippet.EclipseConfigLocator;
import com.welneria.codeeditor.snippet.ResolvedType;
import com.welneria.codeeditor.snippet.ScriptCompileException;
import com.welneria.internal.AppServices;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.DismissibleMessagePanel;
import com.welneria.internal.gui.ErrorDialog;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.ProgressDialogs;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.util.FeatureFlags;
import com.welneria.internal.util.StringUtils;
import com.welneria.internal.util.TypeNames;
import com.install4j.api.Util;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutSchema;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScriptEditorDialog extends AbstractEditorWindow implements EditorAccess {
    public static final Icon javaIcon = Icons.getIcon("java_code.svg", 48);
    public static final String SCRIPT_PANEL_NAME = "scriptPanel";
    /**
     * Escape with Shift held, returned by getEscapeKeyStroke.
     */
    public static final KeyStroke ESCAPE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_DOWN_MASK);

    @Nls
    private static final String SCRIPT_HINT =
        EditorMessages.getValue("script.edit.expression.or.return", "Please enter either an expression or a sequence of java commands\nwith a return statement of the required type as the last line of the script.");

    /**
     * Static, so once showShortcutWarning sets it, no instance of the dialog schedules the hotkey
     * check in setVisible again.
     */
    private static boolean shortcutWarningShown;
    /**
     * One thread for all dialogs, so async analyses run one at a time in the order they were
     * submitted; getExecutor hands out the same instance.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Dimension DEFAULT_SIZE_2 = new Dimension(1000, 650);
    /**
     * Cached formatter map, together with the value of computeSettingsHash it was loaded for in
     * settingsTimestamp.
     */
    private Map<String, String> formatterSettings;
    private long settingsTimestamp;
    private HintComponent infoPane;
    private HintComponent hintPane;
    private ErrorDialog compileErrorDialog;
    /**
     * Set by setScript; runAnalysis passes it to every task and writes any new source into it.
     */
    private CodeSnippet currentScript;
    /**
     * Created by toComponent; showShortcutWarning adds its panel here, so that method must have
     * run first.
     */
    private JPanel scriptPanel;

    protected ScriptEditorDialog(Window owner) {
        super(owner);
    }

    protected abstract List<EditorAnnotation> loadItems() throws IOException;
    protected abstract void compileScript(String script) throws ScriptCompileException, IOException;
    protected abstract JavaVersion getSourceModel();
    protected abstract JavaVersion getTargetModel();

    @Override
    public void setVisible(boolean b) {
        // invokeLater defers the hotkey check until after super.setVisible has shown the dialog.
        if (b && !shortcutWarningShown)
            EventQueue.invokeLater(this::registerMacHotkeys);

        super.setVisible(b);
    }

    protected void setScript(CodeSnippet snippet, List<String> parameters, @Localizable String texts) {
        // The snippet is stored before inspectCode runs at the end, so any analysis that call
        // starts works on this snippet. The hint pane is shown only when a parameter list is
        // given, even an empty one.
        currentScript = snippet;
        getEditor().setParameters(parameters);
        hintPane.setText(texts);
        hintPane.setVisible(parameters != null);
        StringBuilder text = new StringBuilder();
        appendHelpText(parameters, text);
        infoPane.setText(text.toString());
        getEditor().inspectCode();
    }

    protected void appendHelpText(List<String> parameters, StringBuilder sb) {
        sb.append(EditorMessages.getString("expression.or.script", "Please enter an expression (no trailing semicolon) or a script (ends with a return statement) that consists of regular Java code."));
        // A null or empty parameter list adds nothing to the base text.
        if (parameters != null && !parameters.isEmpty()) {
            sb.append(" ");
            sb.append(EditorMessages.getString("parameters.available.label"));
        }
    }

    @Override
    public CodeSnippet getCodeSettings() {
        return currentScript;
    }

    @Override
    public int getIndentWidth() {
        // For example, an indent factor of 1 and a tab size of 4 give an indent of 4 columns.
        return getIndentFactor() * getTabSize();
    }

    @Override
    public ExecutorService getExecutor() {
        return EXECUTOR;
    }

    private int getTabSize() {
        try {
            // readFormatterSettings always puts this key from the editor's tab size, but a profile
            // setting with the same id can replace it; a missing or non-numeric value makes
            // parseInt throw and the width falls back to 4.
            return Integer.parseInt(getFormatterSettings().get("org.eclipse.jdt.core.formatter.tabulation.size"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 4;
        }
    }

    protected int getIndentFactor() {
        return 1;
    }

    @Override
    public void close() {
        String script = getEditedText();

        // A blank script only shows a message with the script hint and is not compiled.
        if (script.trim().isEmpty()) {
            AppServices.getInstance().showMessage(this, EditorMessages.getString("empty.script.alert"),
                                                  EditorMessages.getString("empty.script.message") + "\n\n" + SCRIPT_HINT, JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The task returns the exception instead of throwing it, so the progress dialog's result
        // gives three outcomes: null means success, a ScriptCompileException goes to the
        // compile-error dialog, and anything else gets a generic error message.
        Exception dialog = ProgressDialogs.runWithProgress(() -> {
            try {
                compileScript(script);
            } catch (Exception ex) {
                return ex;
            }

            return null;
        }, EditorMessages.getString("compiling.script.label"), this);

        if (dialog == null)
            AppServices.getInstance().showMessage(this, EditorMessages.getString("script.compiles.alert"), null, JOptionPane.INFORMATION_MESSAGE);
        else if (dialog instanceof ScriptCompileException) {
            showCompileError(dialog.getMessage());
        } else {
            dialog.printStackTrace();
            AppServices.getInstance().showMessage(this, EditorMessages.getString("script.compilation.error.alert"),
                                                EditorMessages.getString("script.compilation.error.message") + "\n" + dialog.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showCompileError(String text) {
        // Created once and reused; later calls only replace the error text before showing it
        // again.
        if (compileErrorDialog == null) {
            compileErrorDialog = new ErrorDialog(this);
            compileErrorDialog.setHeaderText(EditorMessages.getString("script.edit.compile.error"));
            // Newlines in the hint become spaces so it reads as one description line.
            compileErrorDialog.setDescription(SCRIPT_HINT.replace('\n', ' '));
            compileErrorDialog.setTitle(EditorMessages.getString("script.error.title"));
        }

        compileErrorDialog.setStackTrace(text);
        compileErrorDialog.setVisible(true);
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        hintPane = new HintComponent();
        hintPane.addHyperlinkListener(e -> {
            // Only ACTIVATED events, which are clicks, open links; hover enter and exit events are
            // ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                handleLink(e.getDescription());
        });

        infoPane = new HintComponent();

    }

    protected void handleLink(String url) {
        getEditor().openLink(url);
    }

    @Override
    protected void customizePanel(JPanel panel) {
        panel.add(buildPanel());
    }

    private JPanel buildPanel() {
        // Two columns: the icon, which spans both rows, and a growing text column; hidemode 3 lets
        // the hidden hint pane give up its space, and skip puts the hint pane in the text column
        // of the second row.
        JPanel scriptPanel = new JPanel(new MigLayout("insets 0, hidemode 3", "[]para[grow]", "[]unrel[]"));

        scriptPanel.add(new JLabel(javaIcon), "spany 2, aligny top");
        scriptPanel.add(infoPane, "gaptop 4, w 100, grow");
        scriptPanel.add(hintPane, "grow, w 100, skip, newline");
        scriptPanel.setBorder(createEditorBorder());

        return scriptPanel;
    }

    public AbstractScriptEditor<?, ?> getEditor() {
        return (AbstractScriptEditor<?, ?>)getCodeEditorComponent();
    }

    protected void appendType(StringBuilder sb, Class type) {
        // Uses the canonical name, so an array such as String[] becomes "java.lang.String[]",
        // which isQualifiedName rejects and appendLinkedType prints as plain text.
        appendReturnType(sb, type.getCanonicalName());
    }

    protected void appendReturnType(StringBuilder sb, String type) {
        sb.append("<br>");
        sb.append(EditorMessages.getString("expected.return.type.is"));
        sb.append(" <b>");
        appendLinkedType(sb, type);
        sb.append("</b>");
    }

    protected void appendTypeLink(StringBuilder sb, Class type, String name, List<String> errors) {
        appendParameter(sb, type.getCanonicalName(), name, errors);
    }

    protected void appendTypeInfo(StringBuilder sb, ResolvedType type, String name, List<String> errors) {
        // An unresolved type shows its qualified name followed by the red not-found marker from
        // getNotFoundHtml.
        if (type.isResolved())
            appendParameter(sb, type.getName(), name, errors);
        else
            appendParameterRow(sb, type.getQualifiedName(), getNotFoundHtml(), name, errors);
    }

    @NotNull
    private String getNotFoundHtml() {
        StringBuilder html = new StringBuilder();
        // The text between the brackets comes from appendNotFound, which subclasses can override.
        html.append(" <font color=\"AA0000\">[");
        appendNotFound(html);
        html.append("]");
        html.append("</font>");
        return html.toString();
    }

    protected void appendNotFound(StringBuilder html) {
        html.append(EditorMessages.getString("not.found.in.classpath"));
    }

    protected void appendParameter(StringBuilder sb, String type, String name, List<String> errors) {
        appendParameterRow(sb, type, "", name, errors);
    }

    protected void appendParameterRow(StringBuilder sb, String type, String notFound, String name, List<String> errors) {
        // Each row starts with three non-breaking spaces and a dash, then the linked type, the
        // not-found text, and the bold name.
        sb.append("&#160;&#160;&#160;- ");
        appendLinkedType(sb, TypeNames.format(type, false, false));
        sb.append(notFound);
        sb.append("&#160;&#160;<b>");
        sb.append(name);
        sb.append("</b><br>");
        // Every parameter name is added to the list, whether or not the type was found.
        errors.add(name);
    }

    private static String stripGenerics(String linkText) {
        // The type text is HTML-escaped, so the link target is cut at the first "&lt;". For
        // example, "java.util.List&lt;String&gt;" becomes "java.util.List".
        int p = linkText.indexOf("&lt;");
        if (p > -1)
            return linkText.substring(0, p);
        return linkText;
    }

    private void appendLinkedType(StringBuilder sb, String type) {
        // Only names that pass isQualifiedName become links; the link target has its generics
        // removed while the visible text keeps them.
        if (!isQualifiedName(type))
            sb.append(type);
        else
            sb.append("<a href=\"").append(stripGenerics(type)).append("\">").append(type).append("</a>");
    }

    protected boolean isQualifiedName(String type) {
        // For example, "java.util.List" passes, while "int" and "java.lang.String[]" do not.
        return type.contains(".") && !type.contains("[");
    }

    @Override
    protected void buildToolbar(ToolBarBuilder tb) {
        super.buildToolbar(tb);


        tb.appendSpacer(TOOLBAR_GAP);

        // The test-compile button comes after a spacer following the inherited toolbar buttons.
        tb.appendButton(getEditor().getEditorActions().getTestCompileAction(), TOOLBAR_GAP + 1);
    }

    @Override
    protected void buildMenuBar(MenuBuilder mb) {
        super.buildMenuBar(mb);

        MenuBuilder codeMenu = new MenuBuilder();
        // The Code menu is filled by the editor's action set and added at middle priority.
        getEditor().getEditorActions().addUiComponents(codeMenu);
        mb.appendItem(createMenu(EditorMessages.getString("code.menu"), codeMenu), MenuBuilder.MIDDLE_PRIORITY);
    }

    @Override
    protected Dimension getEditorSize() {
        return DEFAULT_SIZE_2;
    }

    public AbstractCodeEditor getCodeEditorComponent() {
        // Assumes the inherited editor component is an AbstractCodeEditor; getEditor then casts it
        // further to AbstractScriptEditor.
        return (AbstractCodeEditor)super.getEditorComponent();
    }

    @Override
    public AbstractCodeEditor getEditorComponent() {
        return getCodeEditorComponent();
    }

    @Override
    protected JComponent toComponent(AbstractCodeEditor editor) {
        // The editor fills the center and its marker area sits on the east side; the panel is kept
        // so a warning can be added to its north side later.
        scriptPanel = new JPanel(new BorderLayout());
        scriptPanel.setName(SCRIPT_PANEL_NAME);
        scriptPanel.add(editor, BorderLayout.CENTER);
        scriptPanel.add(editor.getMarkerArea(), BorderLayout.EAST);
        return scriptPanel;
    }

    @Override
    public void requestSuggestions(String script, int offset, boolean fullSuggestions, Consumer<List<Reference>> completions) {
        // Completion failures open an error dialog and give the consumer null. The async calls
        // below without a handler instead throw from doInBackground, so get() in done fails and
        // the error is rethrown on the event thread.
        runAnalysisAsync(script, (assistant, snippet) -> assistant.findReferences(snippet, offset, fullSuggestions),
            error -> showError(getDialogOwner(), error, EditorMessages.getString("script.edit.code.completion.error")), completions);
    }

    @Override
    public void applySuggestion(Reference completion) {
        // No source is passed, so the snippet is used as it stands.
        runAnalysis((assistant, snippet) -> {
            assistant.releaseReference(completion);
            return null;
        });
    }

    @Override
    public Reference findSuggestion(String script, int offset) {
        return runAnalysis(script, (assistant, snippet) -> assistant.findReference(snippet, offset));
    }

    @Override
    public void requestTypeInfo(String script, int offset, Consumer<ElementInfo> completions) {
        runAnalysisAsync(script, (assistant, snippet) -> assistant.resolveElement(snippet, offset), completions);
    }

    @Override
    public List<ImportCandidate> findImportCandidates(String script) {
        // The candidates come from the assistant's getProblems call on the given source.
        return runAnalysis(script, CodeAssistant::getProblems);
    }

    @Override
    public SuggestionPopup createSuggestionPopup(String script, int offset, boolean fullSuggestions) {
        return runAnalysis(script, (assistant, snippet) -> assistant.getProposals(snippet, offset, fullSuggestions));
    }

    @Override
    public void requestRename(String script, int offset, String newName, Consumer<RefactorResult> completions) {
        runAnalysisAsync(script, (assistant, snippet) -> assistant.renameElement(snippet, offset, newName), completions);
    }

    @Override
    public RefactorResult computeEditForChar(String script, int offset, char c) {
        return runAnalysis(script, (assistant, snippet) -> assistant.formatAfterChar(snippet, offset, c, getFormatterSettings()));
    }

    @Override
    public RefactorResult computeEditWithContext(String script, @Nullable EditContext cx) {
        return runAnalysis(script, (assistant, snippet) -> assistant.formatSelection(snippet, cx, getFormatterSettings()));
    }

    @Override
    public DocumentAnalysis analyzeAt(String script, int offset) {
        return runAnalysis(script, (assistant, snippet) -> assistant.getHoverInfo(snippet, offset));
    }

    @Override
    public ImportChange createImport(String script, String typeName, boolean refresh) {
        return runAnalysis(script, (assistant, snippet) -> assistant.createImport(snippet, typeName, refresh));
    }

    @Override
    public void requestAnalysis(String script, Consumer<AnalysisResult> completions) {
        runAnalysisAsync(script, CodeAssistant::getImportInfo, completions);
    }

    @Override
    public List<CorrectionProposal> resolveImports(String script, List<ImportCandidate> candidates) {
        // The tab size comes straight from the editor settings, not from the cached formatter map.
        return runAnalysis(script, (assistant, snippet) -> assistant.getQuickFixes(snippet, candidates, getEditor().getEditorSettings().getTabSize()));
    }

    @Override
    public void resolveImportsAsync(String script, List<ImportCandidate> candidates, Consumer<List<CorrectionProposal>> completions) {
        runAnalysisAsync(script, (assistant, snippet) -> assistant.getQuickFixes(snippet, candidates, getEditor().getEditorSettings().getTabSize()), completions);
    }

    @Override
    public void computeInsertionsAsync(String script, int start, int end, int caret, List<ImportCandidate> candidates,
                                       Consumer<List<CorrectionProposal>> completions) {
        runAnalysisAsync(script, (assistant, snippet) -> assistant.getQuickFixesAt(snippet, start, end, caret, candidates, getEditor().getEditorSettings().getTabSize()), completions);
    }

    @Override
    public String getSimpleTypeName(String signature) {
        // Only the signature is passed, so the snippet source is left unchanged.
        return runAnalysis((assistant, snippet) -> assistant.getSimpleTypeName(signature));
    }

    @Override
    public void requestHighlights(String text, int offset, Consumer<HighlightInfo> completions) {
        runAnalysisAsync(text, (assistant, snippet) -> assistant.getDeclarationInfo(snippet, offset),
            error -> showError(getDialogOwner(), error, EditorMessages.getString("script.edit.javadoc.error")),
            completions);
    }

    @Override
    public void requestOutline(String handle, Consumer<HighlightInfo> completions) {
        // Looks up the element by its handle alone, so no source is written.
        runAnalysisAsync((assistant, snippet) -> assistant.resolveHandle(handle),
            error -> showError(getDialogOwner(), error, EditorMessages.getString("script.edit.javadoc.error")),
            completions);
    }

    @Override
    public void update() {
        runAnalysis((assistant, snippet) -> {
            // Passes the subclass's libraries, the Eclipse config file and the profile id for the
            // source and target versions, then the unit name. It runs on the caller's thread, does
            // nothing if the bridge is not started, and any failure opens an error dialog.
            assistant.setLibrariesAndFormatter(loadItems(), getEclipseConfigFile(), EclipseConfigLocator.forVersions(getSourceModel(), getTargetModel()).getProfileId());
            assistant.setUnitName(getSettingsName());

            return null;
        }, (ErrorHandler)error ->
            showError(getDialogOwner(), error, EditorMessages.getString("script.edit.eclipse.config.error")));
    }

    @FunctionalInterface
    private interface AnalysisTask<T> {
        /**
         * Tasks may throw any exception; runAnalysis either hands it to the error handler or wraps
         * it.
         */
        T execute(CodeAssistant assistant, CodeSnippet snippet) throws Exception;
    }

    @FunctionalInterface
    private interface ErrorHandler {
        void handle(Exception error);
    }

    private <T> T runAnalysis(@Nullable String source, @NotNull AnalysisTask<T> task) {
        return runAnalysis(source, task, null);
    }

    private <T> T runAnalysis(@NotNull AnalysisTask<T> task, @Nullable ErrorHandler errorHandler) {
        return runAnalysis(null, task, errorHandler);
    }

    private <T> T runAnalysis(@NotNull AnalysisTask<T> task) {
        return runAnalysis(null, task, null);
    }

    // Returns null when the Eclipse backend is not running or the error handler consumed a failure
    private <T> T runAnalysis(@Nullable String source, @NotNull AnalysisTask<T> task, @Nullable ErrorHandler errorHandler) {
        // Until the bridge has started, every synchronous call returns null and every async
        // consumer receives null.
        if (!EclipseBridge.isStarted())
            return null;

        try {
            // A null source keeps whatever source the shared snippet already holds. A non-null one
            // replaces it for every later call too.
            // Setting the source and running the task hold one lock, so a synchronous call on the
            // event thread and an async one on the executor cannot interleave.
            synchronized (ScriptEditorDialog.class) {
                if (source != null)
                    currentScript.setSource(source);

                return task.execute(EclipseBridge.getInstance(), currentScript);
            }
        } catch (Exception ex) {
            // With a handler the failure is consumed and null is returned; without one it is
            // wrapped in a RuntimeException for the caller.
            if (errorHandler != null) {
                errorHandler.handle(ex);
                return null;
            }
            throw new RuntimeException(ex);
        }
    }

    private <T> void runAnalysisAsync(@Nullable String script, @NotNull AnalysisTask<T> task, Consumer<T> consumer) {
        runAnalysisAsync(script, task, null, consumer);
    }

    private <T> void runAnalysisAsync(@NotNull AnalysisTask<T> task, @Nullable ErrorHandler errorHandler, Consumer<T> consumer) {
        runAnalysisAsync(null, task, errorHandler, consumer);
    }

    // Runs the analysis on the shared executor and hands the result to the consumer on the event thread
    private <T> void runAnalysisAsync(@Nullable String script, @NotNull AnalysisTask<T> task, @Nullable ErrorHandler errorHandler, Consumer<T> consumer) {
        // The worker is run as a plain Runnable on the shared thread instead of through its own
        // execute method, so async analyses stay serialized; SwingWorker still calls done on the
        // event dispatch thread.
        EXECUTOR.execute(new SwingWorker<T, Object>() {
            @Override
            protected T doInBackground() throws Exception {
                return runAnalysis(script, task, errorHandler);
            }

            @Override
            protected void done() {
                try {
                    // done runs after doInBackground has finished, so get() returns at once,
                    // either with the result or with the task's failure wrapped in an
                    // ExecutionException.
                    consumer.accept(get());
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    protected void initEclipse(Window window, File configDir, File compilerCacheDir) {
        // Returns failures instead of throwing them, and wraps a non-Exception Throwable in a
        // RuntimeException, so the caller always receives an Exception or null.
        Callable<Exception> task = () -> {
            try {
                EclipseBridge.startEclipse(configDir, compilerCacheDir, getClasspath(), buildSnippets());
                return null;
            } catch (Exception ex) {
                return ex;
            } catch (Throwable throwable) {
                return new RuntimeException(throwable);
            }
        };

        Exception error = null;
        if (EclipseBridge.isStarted()) {
            try {
                // If the bridge is already running, the task runs directly on the caller's thread
                // with no progress dialog; call cannot throw here because the task catches every
                // Throwable.
                error = task.call();
            } catch (Exception e) {
            }
        } else {
            // The first start runs behind a progress dialog parented to the given window.
            error = ProgressDialogs.runWithProgress(task, EditorMessages.getString("loading.code.editor.label"), window);
        }

        if (error != null) {
            error.printStackTrace();
            showError(window, error, EditorMessages.getString("script.edit.eclipse.error"));
        }
    }

    protected String getSettingsName() {
        return "";
    }

    protected File getEclipseConfigFile() {
        return EclipseConfigLocator.forEditor(getEditor().getConfigSource());
    }

    protected List<String> getClasspath() {
        return Collections.emptyList();
    }

    private static void showError(Component owner, Exception e, @Nls String header) {
        // Uses the owner if it is a window, otherwise its nearest ancestor window.
        Window parent = owner instanceof Window ? (Window)owner
            : (Window)SwingUtilities.getAncestorOfClass(Window.class, owner);

        ErrorDialog ed = new ErrorDialog(parent);
        ed.setHeaderText(header + " " + EditorMessages.getString("error.message.label"));
        ed.setDescription(EditorMessages.getString("report.error.to.0", "support@vendor.example"));
        ed.setTitle(EditorMessages.getString("initialization.error.title"));
        ed.setStackTrace(StringUtils.stackTraceToString(e));
        ed.setVisible(true);
    }

    private Component getDialogOwner() {
        // While this dialog is not showing, error dialogs are parented to its parent window.
        return isShowing() ? this : getParentWindow();
    }

    @Override
    protected KeyStroke getEscapeKeyStroke() {
        return ESCAPE_KEY_STROKE;
    }

    // Warns when a macOS system hotkey collides with the code completion shortcut
    private void registerMacHotkeys() {
        // Runs only on macOS and only when the feature flag is set.
        if (!Util.isMacOS() || !FeatureFlags.macHotkeysEnabled)
            return;

        try {
            // The hotkey list is read reflectively; any Throwable, such as the class or method
            // being unavailable, is printed and the check ends without a warning.
            Class<?> shClass = Class.forName("java.awt.desktop.SystemHotkey");
            Method readSystemHotkeys = shClass.getMethod("readSystemHotkeys");
            readSystemHotkeys.setAccessible(true);
            List<AWTKeyStroke> hotkeys = (List<AWTKeyStroke>)readSystemHotkeys.invoke(shClass);
            if (hotkeys == null || hotkeys.isEmpty())
                return;

            for (AWTKeyStroke hotkey : hotkeys) {
                // Skips hotkeys that have no modifiers or no key character, since only
                // character-based hotkeys can be turned into a key code below.
                if (hotkey.getModifiers() == 0
                    || hotkey.getKeyChar() == KeyEvent.CHAR_UNDEFINED && hotkey.getKeyCode() == KeyEvent.VK_UNDEFINED
                    || hotkey.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
                    continue;
                }

                // The character is converted to an extended key code so it can be compared with
                // the completion shortcut's key code.
                int vkCode = KeyEvent.getExtendedKeyCodeForChar(hotkey.getKeyChar());
                registerShortcut(vkCode, hotkey.getModifiers());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name this only compares: it warns when the completion action has exactly one
     * keyboard shortcut of exactly one keystroke with the same key code, and that keystroke holds
     * every modifier of the hotkey. For example, hotkey Ctrl against shortcut Ctrl+Shift gives
     * (Ctrl & (Ctrl|Shift)) == Ctrl, so it warns; hotkey Ctrl+Alt against shortcut Ctrl gives only
     * Ctrl, so it does not.
     */
    private void registerShortcut(int vkCode, int mods) {
        KeymapManager km = KeymapManager.getInstance();
        ShortcutSchema shortcutSchema = km.getSchemaManager().getActiveShortcutSchema();
        Shortcut[] shortcut = shortcutSchema.getShortcuts(KeymapManager.COMPLETE_CODE_ACTION);
        if (shortcut.length != 1)
            return;

        if (!(shortcut[0] instanceof KeyboardShortcut))
            return;

        KeyboardShortcut keyboardShortcut = (KeyboardShortcut)shortcut[0];
        KeyStroke[] keyStrokes = keyboardShortcut.getKeyStrokes();

        if (keyStrokes.length != 1)
            return;

        KeyStroke keyStroke = keyStrokes[0];
        if (vkCode != keyStroke.getKeyCode())
            return;

        if ((mods & keyStroke.getModifiers()) != mods)
            return;

        showShortcutWarning(keyStroke);
    }

    private void showShortcutWarning(KeyStroke keyStroke) {
        // The message names the conflicting shortcut in display form and the completion action's
        // name.
        DismissibleMessagePanel warningPanel = new DismissibleMessagePanel(
            EditorMessages.getString("code.completion.shortcut.warning.1",
            ActionBindings.toShortcutDisplay(keyStroke), EditorMessages.getString("complete.code.action"))) {
            @Override
            protected Insets getBorderInsets() {
                // A 5-pixel bottom gap separates the warning from the editor below it.
                return new Insets(0, 0, 5, 0);
            }
        };

        // The warning sits above the editor in the panel built by toComponent.
        scriptPanel.add(warningPanel, BorderLayout.NORTH);

        // After this, setVisible no longer schedules the check for any dialog.
        shortcutWarningShown = true;
    }

    protected void addSnippets(List<Snippet> snippets) {
        // Subclasses can override this to add snippets, and call super to keep this one, which can
        // be triggered by either of the two listed names.
        snippets.add(new Snippet(List.of("serr", "syserr"), "System.err.println($${0});", EditorMessages.getString("stderr.snippet.description")));
    }

    private List<Snippet> buildSnippets() {
        List<Snippet> snippets = new ArrayList<>();
        addSnippets(snippets);
        return snippets;
    }

    public Map<String, String> getFormatterSettings() {
        // The hash is recomputed on every call; a change such as the tab size going from 4 to 2,
        // or the profile file being saved again, reloads the map.
        long timestamp = computeSettingsHash();
        if (formatterSettings == null || timestamp != settingsTimestamp) {
            formatterSettings = loadFormatterSettings();
            settingsTimestamp = timestamp;
        }
        return formatterSettings;
    }

    private long computeSettingsHash() {
        EditorSettings settings = getEditor().getEditorSettings();
        String path = settings.getEclipseProfilePath();
        long filetime = getFileTimestamp(path);
        return Objects.hash(settings.isUseEclipseProfile(), path, filetime, settings.getTabSize());
    }

    private static long getFileTimestamp(String path) {
        // A missing path or an unreadable file gives 0, so the hash can still be computed.
        if (path == null || path.isEmpty())
            return 0;

        try {
            return Files.getLastModifiedTime(Path.of(path)).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    @NotNull
    private Map<String, String> loadFormatterSettings() {
        Map<String, String> fs = new HashMap<>();
        readFormatterSettings(fs);
        // Put after reading, so indentation always uses spaces whatever the profile says.
        fs.put("org.eclipse.jdt.core.formatter.tabulation.char", "space");
        return fs;
    }

    private void readFormatterSettings(Map<String, String> fs) {
        EditorSettings settings = getEditor().getEditorSettings();
        // Put before the profile is read, so a profile setting with this id replaces the editor's
        // tab size.
        fs.put("org.eclipse.jdt.core.formatter.tabulation.size", String.valueOf(settings.getTabSize()));

        if (settings.isUseEclipseProfile()) {
            File file = new File(settings.getEclipseProfilePath());
            // With an empty profile path only the tab size is set.
            if (file.getPath().isEmpty())
                return;

            SAXBuilder builder = new SAXBuilder();
            // These three features stop the parser from loading external entities or an external
            // DTD while reading the profile file.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            try {
                Document document = builder.build(file);
                Element root = document.getRootElement();

                // Only the first profile element is read, and only settings that have both an id
                // and a value are copied.
                Element profileElement = root.getChild("profile");
                if (profileElement == null)
                    return;

                List<Element> childrenSettings = profileElement.getChildren("setting");
                for (Element child : childrenSettings) {
                    String key = child.getAttributeValue("id");
                    String value = child.getAttributeValue("value");
                    if (key != null && value != null)
                        fs.put(key, value);
                }
            } catch (JDOMException | IOException e) {
                // On a parse or read failure the error is printed and the settings copied so far
                // are kept.
                e.printStackTrace();
            }
        }
    }
}
