/*
 * Adds Java-aware features to the base code editor, all through EditorAccess: each request carries
 * the current text and caret, and callbacks update popups or the document. initialize creates the
 * popups, the problem stripe, the key handler and the problem timer, so the methods that use them
 * need it to have run. Each edit restarts a one-shot timer. When the timer fires, inspectCode
 * fetches the problems on the executor and stores them on the event thread, where moveToProblem,
 * quickFix and the stripe read them. Edits from the analysis arrive as a RefactorResult and go
 * through applyResult, which also keeps the caret in place.
 */
package com.welneria.codeeditor.script;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.EditorSettings;
import com.welneria.codeeditor.analysis.AnalysisResult;
import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.DocumentAnalysis;
import com.welneria.codeeditor.analysis.EditContext;
import com.welneria.codeeditor.analysis.HighlightInfo;
import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.analysis.RefactorResult;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.analysis.SuggestionPopup;
import com.welneria.codeeditor.analysis.eclipse.SourceEdit;
import com.welneria.codeeditor.completion.popup.AbstractCompletionPopup;
import com.welneria.codeeditor.completion.popup.ParameterListPopup;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.javadoc.AbstractJdkPanel;
import com.welneria.codeeditor.script.popup.ListPopup;
import com.welneria.codeeditor.script.popup.MemberCompletionPopup;
import com.welneria.internal.util.ModificationListener;

import com.jidesoft.swing.Searchable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The Java script editor: code completion, parameter hints, quick fixes, formatting, imports,
 * renaming, javadoc and problem markers, all computed by the analysis behind the EditorAccess.
 * The problems are refreshed shortly after each edit.
 */
public abstract class AbstractScriptEditor<A extends EditorActions, S extends EditableSetting> extends AbstractCodeEditor<A> {
    /**
     * Half a second without edits before problems are recomputed. Each edit restarts the wait.
     */
    private static final int PROBLEM_DELAY_MS = 500;

    private final EditorAccess access;
    private final Settings settings = new Settings();
    private MemberCompletionPopup memberCompletionPopup;
    private com.welneria.codeeditor.completion.popup.SuggestionPopup completionPopup;
    private ParameterListPopup parameterPopup;
    private Searchable searchable;
    private ProblemStripe markerArea;
    /**
     * Only ever replaced as a whole, on the event thread, never changed in place. Starts empty.
     */
    private List<ImportCandidate> problems = Collections.emptyList();
    /**
     * Parameter names listed first by getImportedNames. Never null, since setParameters maps null
     * to an empty list.
     */
    private List<String> parameters = Collections.emptyList();
    private Timer problemTimer;

    protected AbstractScriptEditor(EditorAccess access, Window window, ConfigSource settings, String helpId) {
        super(window, settings, helpId);
        this.access = access;
    }

    protected abstract ComponentFactory<S> getSelfSource();

    /**
     * Whether the analysis needs a JDK rather than the runtime the application runs on.
     */
    protected abstract boolean requiresJdk();

    /**
     * Told when the user changes the script editor's settings.
     */
    protected abstract ModificationListener getCompletionLock();

    /**
     * The JDK for the analysis, or null.
     */
    public abstract S getSetting();

    public abstract AbstractJdkPanel createJdkPanel(Window window);

    @Override
    protected void initialize() {
        super.initialize();
        memberCompletionPopup = new MemberCompletionPopup(this);
        completionPopup = new com.welneria.codeeditor.completion.popup.SuggestionPopup(this);
        parameterPopup = new ParameterListPopup(this);
        markerArea = new ProblemStripe();
        addKeyHandler(new KeyInputHandler(this));
        // With setRepeats(false), the timer fires once per quiet period instead of every 500 ms.
        problemTimer = new Timer(PROBLEM_DELAY_MS, e -> inspectCode());
        problemTimer.setRepeats(false);
    }

    @Override
    public void onEdit() {
        super.onEdit();
        // The timer is null until initialize has run, so edits before then schedule no inspection.
        if (problemTimer != null) {
            problemTimer.restart();
        }
    }

    public void dispose() {
    }

    public EditorAccess getEditorAccess() {
        return access;
    }

    @SuppressWarnings("unchecked")
    public EditorSettings<S> getEditorSettings() {
        // Unchecked cast: assumes that createEditor of getSelfSource returns settings for S.
        return (EditorSettings<S>)getSelfSource().createEditor();
    }

    public Settings getSettings() {
        return settings;
    }

    @Override
    public A getEditorActions() {
        return getActions();
    }

    public MemberCompletionPopup getMemberCompletionPopup() {
        return memberCompletionPopup;
    }

    public ListPopup getListPopup() {
        return memberCompletionPopup;
    }

    public AbstractCompletionPopup getCompletionPopup() {
        return completionPopup;
    }

    public Searchable getSearchable() {
        // Created on the first call and reused afterwards.
        if (searchable == null) {
            searchable = new LineSearchable();
        }
        return searchable;
    }

    public JComponent getMarkerArea() {
        return markerArea;
    }

    public void setParameters(List<String> parameters) {
        this.parameters = parameters != null ? parameters : Collections.emptyList();
    }

    /**
     * Classes in these packages belong to the runtime the scripts run in.
     */
    protected boolean isRuntimeReference(String pkg) {
        return false;
    }

    protected String toDisplayedId(String key) {
        return key;
    }

    /**
     * The imported names of the script, and the names of its parameters.
     */
    public List<String> getImportedNames() {
        // With parameter "row" and a line "import java.util.List;", the names are "row" and
        // "List", each import passed through toDisplayedId. A wildcard import contributes "*".
        List<String> names = new ArrayList<>(parameters);
        for (String line : getText().split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("import ") && trimmed.endsWith(";")) {
                String name = trimmed.substring("import ".length(), trimmed.length() - 1).trim();
                names.add(toDisplayedId(name.substring(name.lastIndexOf('.') + 1)));
            }
        }
        return names;
    }

    public int getLineHeight() {
        return getPainter().getFontMetrics(getFont()).getHeight();
    }

    public String getLineTextBeforeCaret() {
        int caret = getCaretPosition();
        String text = getText();
        // lastIndexOf from caret - 1 finds the newline that ends the previous line. At caret 0 it
        // returns -1, so lineStart is 0.
        int lineStart = text.lastIndexOf('\n', caret - 1) + 1;
        return text.substring(lineStart, caret);
    }

    /**
     * The number of leading spaces of the caret's line.
     */
    public int getLineIndent() {
        String line = getLineTextBeforeCaret();
        int indent = 0;
        // Only spaces count, so a tab ends the count.
        while (indent < line.length() && line.charAt(indent) == ' ') {
            indent++;
        }
        return indent;
    }

    // ----------------------------------------------------------------------
    // Completion and parameter hints
    // ----------------------------------------------------------------------

    /**
     * Shows the completion proposals at the caret. While typing, an empty list shows nothing.
     */
    public void triggerCompletion(boolean whileTyping, boolean delayed) {
        int caret = getCaretPosition();
        access.requestSuggestions(getText(), caret, !whileTyping, references -> {
            // Results that arrive after the caret has moved are dropped. Completion triggered
            // while typing that finds nothing opens no popup, but an explicit request shows even
            // an empty list.
            if (references == null || getCaretPosition() != caret || whileTyping && references.isEmpty()) {
                return;
            }
            // The popup's replace start is the first reference's offset. For example, it is 8 when
            // that reference replaces the prefix "fo" typed before caret 10.
            int start = references.isEmpty() ? caret : references.getFirst().getOffset();
            memberCompletionPopup.showSuggestions(references, start);
            showPopupAtCaret(memberCompletionPopup);
        });
    }

    public void completeCode(boolean explicit, boolean delayed) {
        // An explicit request is passed as not-while-typing.
        triggerCompletion(!explicit, delayed);
    }

    public void parameterInfo() {
        access.requestTypeInfo(getText(), getCaretPosition(), info -> {
            // A null info opens no popup.
            if (info != null) {
                parameterPopup.showInfo(info);
                showPopupAtCaret(parameterPopup);
            }
        });
    }

    public void closeParameterHints() {
        parameterPopup.dismiss();
    }

    private void showPopupAtCaret(AbstractCompletionPopup popup) {
        showAt(getCaretLocation(getCaretPosition()), popup);
    }

    /**
     * The screen location below the text at an offset.
     */
    private Point getCaretLocation(int offset) {
        int line = offsetToModelPosition(offset).line;
        // The point lies one line below the offset's line, in painter coordinates, before
        // conversion to screen. Line index 2 with 16-pixel lines gives y = 48.
        Point point = new Point(_offsetToX(offset), (line + 1) * getLineHeight());
        SwingUtilities.convertPointToScreen(point, getPainter());
        return point;
    }

    /**
     * Shows the quick fixes at a screen location.
     */
    public void showAt(Point location) {
        // A location alone opens quick fixes, not completion.
        quickFix(location);
    }

    private void showAt(Point location, AbstractCompletionPopup popup) {
        // A popup that is already visible is only resized to its new content, not moved.
        if (popup.isPopupVisible()) {
            popup.packPopup();
        } else {
            popup.showPopup(location.x, location.y, getPainter());
        }
    }

    // ----------------------------------------------------------------------
    // Problems, quick fixes and edits
    // ----------------------------------------------------------------------

    /**
     * Finds the problems of the script in the background and marks them.
     */
    public void inspectCode() {
        // The search runs on the access's executor. The result is stored through invokeLater
        // because problems and the stripe are read on the event thread. A null result clears all
        // marks.
        access.getExecutor().execute(() -> {
            List<ImportCandidate> found = access.findImportCandidates(getText());
            SwingUtilities.invokeLater(() -> {
                problems = found != null ? found : Collections.emptyList();
                markerArea.repaint();
            });
        });
    }

    public void nextProblem() {
        moveToProblem(true);
    }

    public void previousProblem() {
        moveToProblem(false);
    }

    private void moveToProblem(boolean forward) {
        int caret = getCaretPosition();
        ImportCandidate target = null;
        for (ImportCandidate problem : problems) {
            int start = problem.getStartOffset();
            // Forward picks the smallest start after the caret, and backward the largest start
            // before it. A problem starting exactly at the caret is skipped. With starts 5, 20 and
            // 40 and the caret at 20, forward goes to 40 and backward to 5. There is no
            // wrap-around: past the last problem the caret stays.
            if (forward ? start > caret && (target == null || start < target.getStartOffset())
                        : start < caret && (target == null || start > target.getStartOffset())) {
                target = problem;
            }
        }
        if (target != null) {
            setCaretPosition(target.getStartOffset());
        }
    }

    public void quickFix() {
        quickFix(null);
    }

    /**
     * Shows the quick fixes at a screen location, or at the caret for null.
     */
    public void quickFix(Point location) {
        if (location == null) {
            location = getCaretLocation(getCaretPosition());
        }
        // Copied into an effectively final variable for the callback.
        Point popupLocation = location;
        int caret = getCaretPosition();
        String selected = getSelectedText();
        // Without a selection, start and end are -1. With a selection, start is end minus the
        // selected length, so end 30 with "abc" selected gives start 27.
        int end = selected != null ? getSelectionEnd() : -1;
        int start = selected != null ? end - selected.length() : -1;
        access.computeInsertionsAsync(getText(), start, end, caret, problems, proposals -> {
            // A null list shows nothing, while an empty list still opens the popup.
            if (proposals != null) {
                completionPopup.showSuggestions(proposals, com.welneria.codeeditor.completion.popup.SuggestionPopup.SuggestionKind.QUICK_FIXES);
                showAt(popupLocation, completionPopup);
            }
        });
    }

    public void applyProposal(CorrectionProposal proposal) {
        applyResult(proposal.getResult());
    }

    public void applyEdit(Supplier<RefactorResult> edit) {
        applyResult(edit.get());
    }

    /**
     * Applies the edits in their order; each one's offsets assume the ones before were applied.
     */
    private void applyResult(RefactorResult result) {
        if (result == null) {
            return;
        }
        // An error result changes nothing and shows its message in a warning dialog.
        if (result.isError()) {
            JOptionPane.showMessageDialog(this, result.getErrorMessage(), EditorMessages.getString("script.editor.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int caret = getCaretPosition();
        Document document = getDocument();
        try {
            for (SourceEdit edit : result.getEdits()) {
                int start = edit.getSourceStart();
                // Edits with a negative start are skipped.
                if (start < 0) {
                    continue;
                }
                // The removed length is clipped at the document end, so an edit that reaches past
                // it removes only what exists.
                int length = Math.min(edit.getFullSourceLength(), document.getLength() - start);
                document.remove(start, length);
                document.insertString(start, edit.getReplacementText(), null);
                // The caret moves by the size change of each edit that starts before it. With the
                // caret at 50, an edit at 10 that replaces 4 characters with 9 moves it to 55. An
                // edit starting at the caret leaves the caret in front of the inserted text.
                if (start < caret) {
                    caret += edit.getReplacementText().length() - length;
                }
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // Clamped into 0 to length, because the edits may have shortened the document below the
        // caret.
        setCaretPosition(Math.max(0, Math.min(caret, document.getLength())));
    }

    public void replaceText(int start, int end, String text) {
        try {
            // end must not be less than start. The new text is inserted where the removed range
            // began.
            getDocument().remove(start, end - start);
            getDocument().insertString(start, text, null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public void reformatCode() {
        String selected = getSelectedText();
        EditContext context = null;
        if (selected != null && !selected.isEmpty()) {
            // Only a non-empty selection gives a context; otherwise null is passed.
            context = EditContext.create(getSelectionEnd() - selected.length(), getSelectionEnd());
        }
        applyResult(access.computeEditWithContext(getText(), context));
    }

    /**
     * Replaces the import lines at the start of the script with the organized imports.
     */
    public void optimizeImports() {
        access.requestAnalysis(getText(), result -> {
            if (result != null) {
                replaceImports(result);
            }
        });
    }

    private void replaceImports(AnalysisResult result) {
        String text = getText();
        int start = -1;
        int end = 0;
        int pos = 0;
        // split with -1 keeps trailing empty lines, so pos advances past every newline. The block
        // starts at the first import line, takes in the blank lines after it, and ends at the
        // first other line. Blank lines before the first import are not included. For "import
        // a.B;\n\nclass X", start is 0 and end is 13.
        for (String line : text.split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("import ") || trimmed.isEmpty() && start >= 0) {
                if (start < 0) {
                    start = pos;
                }
                end = pos + line.length() + 1;
            } else if (start >= 0) {
                break;
            }
            pos += line.length() + 1;
        }
        // Without import lines, end is still 0, so the new imports are inserted at the very start.
        if (start < 0) {
            start = 0;
        }
        StringBuilder imports = new StringBuilder();
        for (String name : result.getImports()) {
            imports.append("import ").append(name).append(";\n");
        }
        // A non-empty import block is followed by a blank line. An empty result removes the old
        // block entirely.
        if (!imports.isEmpty()) {
            imports.append('\n');
        }
        // end is one past the text when the last line of the block has no newline, so it is
        // clipped.
        replaceText(start, Math.min(end, text.length()), imports.toString());
    }

    /**
     * Renames the local variable at the caret.
     */
    public void refactor() {
        SuggestionPopup popup = access.createSuggestionPopup(getText(), getCaretPosition(), true);
        if (popup != null) {
            rename(popup.getAnalysisResult());
        }
    }

    public void rename(SuggestionPopup.AnalysisResult analysisResult) {
        // Nothing happens when nothing renameable is at the caret. A cancelled, blank or unchanged
        // name sends no request.
        if (analysisResult == null || !analysisResult.canRename()) {
            return;
        }
        String newName = JOptionPane.showInputDialog(this, EditorMessages.getString("rename.label"), analysisResult.getElementName());
        if (newName != null && !newName.isBlank() && !newName.equals(analysisResult.getElementName())) {
            // The rename result comes back through applyResult, so an error result shows its
            // message in a dialog.
            access.requestRename(getText(), getCaretPosition(), newName.trim(), this::applyResult);
        }
    }

    /**
     * Compiles the script and reports whether it compiles.
     */
    public void testCompile() {
        access.close();
    }

    // ----------------------------------------------------------------------
    // Comments and selection
    // ----------------------------------------------------------------------

    /**
     * Comments the selected lines out with "//", or in when all of them are commented out.
     */
    public void lineComments() {
        String text = getText();
        String selected = getSelectedText();
        int selectionEnd = selected != null ? getSelectionEnd() : getCaretPosition();
        int selectionStart = selected != null ? selectionEnd - selected.length() : selectionEnd;
        // start is the beginning of the first selected line, and end is the newline after the
        // last. Searching from selectionEnd - 1 keeps a selection that ends right after a newline
        // from taking in the next line.
        int start = text.lastIndexOf('\n', selectionStart - 1) + 1;
        int end = text.indexOf('\n', Math.max(selectionStart, selectionEnd - 1));
        if (end < 0) {
            end = text.length();
        }
        String[] lines = text.substring(start, end).split("\n", -1);
        boolean allCommented = true;
        for (String line : lines) {
            // One line without a leading "//" makes the action comment every line. Blank lines
            // count as uncommented.
            allCommented &= line.trim().startsWith("//");
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                result.append('\n');
            }
            // Uncommenting removes the first "//" of each line wherever it is, keeping the
            // indentation. Commenting puts "//" at column 0.
            result.append(allCommented ? lines[i].replaceFirst("//", "") : "//" + lines[i]);
        }
        replaceText(start, end, result.toString());
    }

    /**
     * Puts the selection in a block comment, or takes it out of one.
     */
    public void blockComments() {
        String selected = getSelectedText();
        if (selected == null || selected.isEmpty()) {
            return;
        }
        int end = getSelectionEnd();
        int start = end - selected.length();
        String trimmed = selected.trim();
        if (trimmed.startsWith("/*") && trimmed.endsWith("*/")) {
            replaceText(start, end, selected.replaceFirst("/\\*", "").replaceFirst("\\*/(\\s*)$", "$1"));
        } else {
            replaceText(start, end, "/*" + selected + "*/");
        }
    }

    /**
     * Selects the word at the caret, then each time the next enclosing bracket pair.
     */
    public void extendSelection() {
        String text = getText();
        String selected = getSelectedText();
        int end = selected != null ? getSelectionEnd() : getCaretPosition();
        int start = selected != null ? end - selected.length() : end;
        if (selected == null || selected.isEmpty()) {
            // Without a selection, the first step selects the identifier around the caret, which
            // is empty when the caret is between non-identifier characters.
            while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
                start--;
            }
            while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
                end++;
            }
        } else {
            // When the selection already fills the inside of a bracket pair, it first grows over
            // the brackets, so the scans below look for the next enclosing pair.
            if (start > 0 && end < text.length() && "({[".indexOf(text.charAt(start - 1)) >= 0 && ")}]".indexOf(text.charAt(end)) >= 0) {
                start--;
                end++;
            }
            int depth = 0;
            // Each scan tracks depth over all three bracket kinds together. Passing a bracket that
            // closes toward the scan enters a nested pair, and passing one that opens toward it
            // leaves that pair. The left scan stops just after an opening bracket at depth 0, and
            // the right scan just before a closing one. In "f(a, g(b))" with "b" selected, the
            // result covers "a, g(b)".
            while (start > 0 && !(depth == 0 && "({[".indexOf(text.charAt(start - 1)) >= 0)) {
                char c = text.charAt(--start);
                depth += ")}]".indexOf(c) >= 0 ? 1 : "({[".indexOf(c) >= 0 ? -1 : 0;
            }
            depth = 0;
            while (end < text.length() && !(depth == 0 && ")}]".indexOf(text.charAt(end)) >= 0)) {
                char c = text.charAt(end++);
                depth += "({[".indexOf(c) >= 0 ? 1 : ")}]".indexOf(c) >= 0 ? -1 : 0;
            }
        }
        getSelectionModel().setSelection(start, end);
    }

    public void shrinkSelection() {
        // Drops the whole selection rather than going back one level.
        getSelectionModel().clearSelection();
    }

    // ----------------------------------------------------------------------
    // Documentation and settings
    // ----------------------------------------------------------------------

    public void showJavadoc() {
        DocumentAnalysis analysis = access.analyzeAt(getText(), getCaretPosition());
        // Nothing is shown when the analysis finds nothing at the caret.
        if (analysis != null) {
            showHtml(EditorMessages.getString("javadoc.title"), analysis.getHtml());
        }
    }

    public void javadocOverview() {
        access.requestHighlights(getText(), getCaretPosition(), this::showDocumentation);
    }

    /**
     * Follows a link of the documentation to the element its handle names.
     */
    public void openLink(String url) {
        // The link text is passed to the analysis unchanged, and its result opens in another
        // documentation dialog.
        access.requestOutline(url, this::showDocumentation);
    }

    private void showDocumentation(HighlightInfo info) {
        if (info != null) {
            showHtml(info.getTitle(), info.getHtml());
        }
    }

    private void showHtml(String title, String html) {
        JEditorPane pane = new JEditorPane("text/html", html);
        pane.setEditable(false);
        // Each activated link opens a further dialog through openLink.
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
                openLink(e.getDescription());
            }
        });
        JScrollPane scrollPane = new JScrollPane(pane);
        scrollPane.setPreferredSize(new Dimension(500, 300));
        JOptionPane.showMessageDialog(this, scrollPane, title, JOptionPane.PLAIN_MESSAGE);
    }

    public void openSettings() {
        new EditorSettingsDialog<>(getWindow(), this, getCompletionLock(), null).setVisible(true);
    }

    /**
     * Reloads the libraries and settings of the analysis, e.g. after the custom code changed.
     */
    public void rescanCustomCode() {
        access.update();
    }

    /**
     * Formatting of documentation text and navigation for the completion popups.
     */
    public class Settings {

        /**
         * The text of a javadoc comment or of HTML, without tags and with single spaces.
         */
        public String format(String text) {
            // For example, "<b>Returns</b>\n  the   name" becomes "Returns the name".
            return text.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
        }

        public void jumpTo(Reference reference) {
            // Offsets outside the document are ignored.
            if (reference.getOffset() >= 0 && reference.getOffset() <= getDocument().getLength()) {
                setCaretPosition(reference.getOffset());
            }
        }
    }

    /**
     * Quick search through the lines of the script; finding one moves the caret to it.
     */
    private class LineSearchable extends Searchable {

        LineSearchable() {
            super(getPainter());
        }

        /** Typed text goes into the script; the search is opened only through showPopup. */
        @Override
        protected boolean isActivateKey(KeyEvent e) {
            return false;
        }

        @Override
        protected int getSelectedIndex() {
            // The caret's line is the search's current index, so a search starts from there.
            return offsetToModelPosition(getCaretPosition()).line;
        }

        @Override
        protected void setSelectedIndex(int index, boolean incremental) {
            // The index is a line number, and the caret goes to the start of that line.
            setCaretPosition(getLineStartOffset(index));
        }

        @Override
        protected int getElementCount() {
            return getLineCount();
        }

        @Override
        protected Object getElementAt(int index) {
            return getLineText(index);
        }

        @Override
        protected String convertElementToString(Object element) {
            return String.valueOf(element);
        }
    }

    /**
     * The stripe beside the editor that marks where the problems are; clicking a mark moves the
     * caret there.
     */
    private class ProblemStripe extends JComponent {

        ProblemStripe() {
            setPreferredSize(new Dimension(12, 0));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    ImportCandidate problem = problemAt(e.getY());
                    if (problem != null) {
                        setCaretPosition(problem.getStartOffset());
                        focusEditor();
                    }
                }
            });
        }

        /**
         * Maps the problem's offset proportionally onto the stripe height minus 4, using a long
         * product so large offsets cannot overflow. Offset 500 in a 1000-character document on a
         * 204-pixel stripe gives y = 100. An empty document counts as length 1.
         */
        private int toY(ImportCandidate problem) {
            int length = Math.max(1, getDocument().getLength());
            return (int)((long)problem.getStartOffset() * (getHeight() - 4) / length);
        }

        private ImportCandidate problemAt(int y) {
            for (ImportCandidate problem : problems) {
                // A click within 3 pixels of a mark hits it. Where marks overlap, the first
                // problem in the list wins.
                if (Math.abs(toY(problem) - y) <= 3) {
                    return problem;
                }
            }
            return null;
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            ImportCandidate problem = problemAt(event.getY());
            return problem != null ? problem.getMessage() : null;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // A non-null tooltip text registers the stripe with the tooltip manager, which then
            // asks getToolTipText. With no problems, tooltips are turned off.
            setToolTipText(problems.isEmpty() ? null : "");
            for (ImportCandidate problem : problems) {
                g.setColor(problem.isError() ? Color.RED : Color.ORANGE);
                // Errors are red and all other problems orange. Each mark is 3 pixels high and
                // inset by 2 pixels on both sides.
                g.fillRect(2, toY(problem), getWidth() - 4, 3);
            }
        }
    }
}
