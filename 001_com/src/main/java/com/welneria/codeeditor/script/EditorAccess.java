/*
 * Declares the script editor's bridge to source analysis: completion, type info, imports, rename,
 * formatting edits, highlights and problem analysis. Each request passes the full source text and,
 * where a position matters, a caret offset. Several operations come in pairs: a blocking form that
 * returns its result and an asynchronous form that hands the result to a Consumer, as with
 * resolveImports and resolveImportsAsync. close, cancelPending and update manage the session, and
 * getExecutor exposes an ExecutorService.
 */
package com.welneria.codeeditor.script;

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
import com.welneria.codeeditor.analysis.SuggestionPopup;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public interface EditorAccess
{
    void requestSuggestions(final String source, final int offset, final boolean explicit,
            final Consumer<List<Reference>> resultConsumer);

    void applySuggestion(final Reference suggestion);

    /**
     * KeyInputHandler's Tab branch calls this with the whole editor text and the caret position. A
     * null return means there is no suggestion, and Tab then falls through to normal handling.
     */
    Reference findSuggestion(final String script, final int offset);

    void requestTypeInfo(String source, int offset, Consumer<ElementInfo> callback);

    List<ImportCandidate> findImportCandidates(String source);

    SuggestionPopup createSuggestionPopup(String source, int offset, boolean explicit);

    void requestRename(String source, int caretOffset, String newName, Consumer<RefactorResult> responseConsumer);

    /**
     * KeyInputHandler calls this 50 ms after a typed '}' when format-on-closing-brace is enabled.
     * It passes the typed character, and the returned RefactorResult goes to editor.applyEdit.
     */
    RefactorResult computeEditForChar(String source, int caretOffset, char typedChar);

    /**
     * The context may be null, as the annotation allows.
     */
    RefactorResult computeEditWithContext(String source, @Nullable EditContext context);

    DocumentAnalysis analyzeAt(String script, int offset);

    ImportChange createImport(String source, String typeName, boolean refresh);

    void requestAnalysis(String source, Consumer<AnalysisResult> callback);

    List<CorrectionProposal> resolveImports(String source, List<ImportCandidate> candidates);

    /**
     * The asynchronous counterpart of resolveImports: it takes the same arguments but delivers the
     * proposal list to the callback instead of returning it.
     */
    void resolveImportsAsync(String source, List<ImportCandidate> candidates,
            Consumer<List<CorrectionProposal>> callback);

    /**
     * Proposals are computed for the range from start to end with the caret at caret and are passed
     * to responseConsumer.
     */
    void computeInsertionsAsync(String source, int start, int end, int caret,
            List<ImportCandidate> importCandidates,
            Consumer<List<CorrectionProposal>> responseConsumer);

    void close();

    void cancelPending();

    void update();

    String getSimpleTypeName(String signature);

    void requestHighlights(final String source, final int offset, final Consumer<HighlightInfo> callback);

    void requestOutline(final String handle, final Consumer<HighlightInfo> callback);

    CodeSnippet getCodeSettings();

    int getIndentWidth();

    ExecutorService getExecutor();
}
