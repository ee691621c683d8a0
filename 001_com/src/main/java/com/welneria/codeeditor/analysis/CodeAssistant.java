package com.welneria.codeeditor.analysis;

import com.welneria.codeeditor.script.EditorAnnotation;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.jetbrains.annotations.Nullable;

/**
 * Gateway API to Java code assistant functionality (currently implemented using Eclipse)
 */
public interface CodeAssistant {

    List<Reference> findReferences(CodeSnippet snippet, int offset, boolean explicit) throws Exception;

    void releaseReference(Reference reference);

    /**
     * Returns null when no reference is found at the offset; otherwise the first one found.
     */
    Reference findReference(CodeSnippet codeSnippet, int offset) throws Exception ;

    ElementInfo resolveElement(CodeSnippet codeSnippet, int offset) throws Exception ;

    List<ImportCandidate> getProblems(CodeSnippet codeSnippet) throws Exception ;

    SuggestionPopup getProposals(CodeSnippet codeSnippet, int offset, boolean explicit) throws Exception ;

    RefactorResult renameElement(CodeSnippet codeSnippet, int offset, String newName) throws Exception;

    /**
     * Format code after entering a character
     *
     * @param codeSnippet code to format
     * @param offset current caret position
     * @param ch input character
     * @param options formatter options map
     * @return formatter result with edits
     */
    RefactorResult formatAfterChar(CodeSnippet codeSnippet, int offset, char ch, Map<String, String> options) throws Exception ;

    /**
     * Format a selection, or the whole source after the imports if no selection is given
     *
     * @param codeSnippet source code to format
     * @param range selection range
     * @param options formatter options map
     */
    RefactorResult formatSelection(CodeSnippet codeSnippet, @Nullable EditContext range, Map<String, String> options) throws Exception ;

    DocumentAnalysis getHoverInfo(CodeSnippet codeSnippet, int offset) throws Exception ;

    ImportChange createImport(CodeSnippet codeSnippet, String typeName, boolean refresh) throws Exception ;

    AnalysisResult getImportInfo(CodeSnippet codeSnippet) throws Exception ;

    List<CorrectionProposal> getQuickFixes(CodeSnippet codeSnippet, List<ImportCandidate> importCandidates, int indentationSize) throws Exception ;

    List<CorrectionProposal> getQuickFixesAt(CodeSnippet codeSnippet, int offset, int selectionStart, int selectionEnd, List<ImportCandidate> problems, int indentationSize) throws Exception ;

    HighlightInfo getDeclarationInfo(CodeSnippet codeSnippet, int offset) throws Exception ;

    /**
     * Resolves against the configured workspace, not a snippet.
     */
    HighlightInfo resolveHandle(String handle) throws Exception;

    /**
     * Converts a JDT type signature to source form, e.g. "Ljava.lang.String;" becomes
     * "java.lang.String".
     */
    String toReadableSignature(String signature);

    /**
     * Takes a signature, not a readable name: "Ljava.util.List;" gives "List".
     */
    String getSimpleTypeName(String signature);

    /**
     * Replaces any earlier classpath and snippets; the workspace is cleared before the new ones
     * are set.
     */
    void configure(List<String> classpath, List<Snippet> snippets) throws Exception;

    void setLibrariesAndFormatter(List<EditorAnnotation> libraries, File formatterFile, String profile) throws Exception;

    void setUnitName(String unitName) throws Exception;

    <T extends Serializable, C extends Serializable & Function<UnitContext, T>> T runInContext(C scopedOperation);

    /**
     * Access to the internal Eclipse compilation unit
     */
    interface UnitContext {

        /**
         * The working copy of the shared workspace, the same one used by the other operations.
         */
        ICompilationUnit getUnit();

        WorkingCopyOwner getOwner();

        /**
         * Releases the workspace working copy; failures are rethrown unchecked.
         */
        void release();
    }
}
