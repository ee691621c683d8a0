/*
 * Implements the code assistant by building a fresh AstSession over the shared Workspace for most
 * requests and handing it to a static helper such as ProblemCollector, RangeFormatter or
 * ReferenceFinder, whose result is passed back. The Workspace holds the classpath, snippets,
 * libraries, formatter settings and unit name set through configure and the setter methods, so
 * those calls come before the analysis requests that read them. runInContext lets outside code run
 * a serializable function against the workspace's working copy, moving the function in and the
 * result out through Java serialization. The constructor initialises EclipseSupport before any
 * request can run.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.AnalysisResult;
import com.welneria.codeeditor.analysis.CodeAssistant;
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
import com.welneria.codeeditor.analysis.eclipse.correction.CorrectionProposals;
import com.welneria.codeeditor.analysis.eclipse.element.ElementResolver;
import com.welneria.codeeditor.analysis.eclipse.quickfix.ImportFixes;
import com.welneria.codeeditor.analysis.eclipse.quickfix.QuickFixProposals;
import com.welneria.codeeditor.analysis.eclipse.quickfix.RenameRunner;
import com.welneria.codeeditor.analysis.eclipse.references.ReferenceFinder;
import com.welneria.codeeditor.analysis.eclipse.support.EclipseSupport;
import com.welneria.codeeditor.script.EditorAnnotation;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.jetbrains.annotations.Nullable;

/**
 * Delegates editor-specific operations from {@link com.welneria.codeeditor.analysis.CodeAssistant} to the correct handler
 */
class CodeAssistantImpl implements CodeAssistant {

    /**
     * The one Workspace of this instance: every AstSession made by createContext, resolveHandle
     * and ContextAdapter read it, and configure clears and refills it.
     */
    private Workspace workspace = new Workspace();

    public CodeAssistantImpl() {
        // Runs once per instance, before any request reaches the helpers that use EclipseSupport.
        EclipseSupport.initialize();
    }

    @Override
    public List<ImportCandidate> getProblems(CodeSnippet codeSnippet) throws Exception {
        return ProblemCollector.collectProblems(createContext(codeSnippet));
    }

    @Override
    public SuggestionPopup getProposals(CodeSnippet codeSnippet, int originOffset, boolean explicit) throws Exception {
        return CompletionComputer.compute(originOffset, explicit, createContext(codeSnippet));
    }

    @Override
    public RefactorResult renameElement(CodeSnippet codeSnippet, int currentOffset, String newName) throws Exception {
        return RenameRunner.renameElement(currentOffset, newName, createContext(codeSnippet));
    }

    @Override
    public RefactorResult formatAfterChar(CodeSnippet codeSnippet, int position, char ch, Map<String, String> options) throws Exception {
        // The typed char becomes a one-character String, the form RangeFormatter.formatAfterChar
        // takes.
        return RangeFormatter.formatAfterChar(position, String.valueOf(ch), options, createContext(codeSnippet));
    }

    @Override
    public RefactorResult formatSelection(CodeSnippet codeSnippet, @Nullable EditContext selectionContext, Map<String, String> options) throws Exception {
        return RangeFormatter.formatSelection(selectionContext, options, createContext(codeSnippet));
    }

    @Override
    public DocumentAnalysis getHoverInfo(CodeSnippet codeSnippet, int originOffset) throws Exception {
        return DocumentAnalyzer.analyze(originOffset, createContext(codeSnippet));
    }

    @Override
    public ImportChange createImport(CodeSnippet codeSnippet, String typeName, boolean refresh) throws Exception {
        return ImportFixes.createImport(typeName, refresh, createContext(codeSnippet));
    }

    @Override
    public AnalysisResult getImportInfo(CodeSnippet codeSnippet) throws Exception {
        return ImportFixes.organizeImports(createContext(codeSnippet));
    }

    @Override
    public List<CorrectionProposal> getQuickFixes(CodeSnippet codeSnippet, List<ImportCandidate> importCandidates, int indentationSize) throws Exception {
        // The size is kept in shared EclipseSupport state. It must be set before collecting, and
        // it stays in effect for later calls.
        EclipseSupport.setIndentationSize(indentationSize);
        return CorrectionProposals.collectProposals(importCandidates, createContext(codeSnippet));
    }

    @Override
    public List<CorrectionProposal> getQuickFixesAt(CodeSnippet codeSnippet, int offset, int selectionStart, int selectionEnd, List<ImportCandidate> problems, int indentationSize) throws Exception {
        EclipseSupport.setIndentationSize(indentationSize);
        // Unlike getQuickFixes, proposals here are tied to a caret offset and a selection range as
        // well as the given problems.
        return QuickFixProposals.collectProposals(offset, selectionStart, selectionEnd, problems, createContext(codeSnippet));
    }

    @Override
    public HighlightInfo resolveHandle(String handle) throws Exception {
        // Resolves the handle against the workspace alone, with no snippet and no AstSession.
        return HighlightResolver.resolveHandle(handle, workspace);
    }

    @Override
    public HighlightInfo getDeclarationInfo(CodeSnippet codeSnippet, int originOffset) throws Exception {
        return HighlightResolver.resolveAt(originOffset, createContext(codeSnippet));
    }

    @Override
    public String toReadableSignature(String signature) {
        return Signature.toString(signature);
    }

    @Override
    public String getSimpleTypeName(String signature) {
        // Example: the signature "Ljava.lang.String;" becomes "java.lang.String" through
        // toReadableSignature, then "String" through Signature.getSimpleName.
        return Signature.getSimpleName(toReadableSignature(signature));
    }

    @Override
    public List<Reference> findReferences(CodeSnippet codeSnippet, int offset, boolean explicit) throws Exception {
        // The third argument is false here, while findReference passes true with explicit set to
        // false.
        return ReferenceFinder.findReferences(offset, explicit, false, createContext(codeSnippet));
    }

    @Override
    public void releaseReference(Reference reference) {
        ReferenceFinder.release(reference);
    }

    @Override
    public Reference findReference(CodeSnippet codeSnippet, int originOffset) throws Exception {
        List<Reference> references = ReferenceFinder.findReferences(originOffset, false, true, createContext(codeSnippet));
        // An empty search gives null; otherwise only the first reference is returned and the rest
        // are dropped.
        if (references.isEmpty()) {
            return null;
        }
        return references.getFirst();
    }

    @Override
    public ElementInfo resolveElement(CodeSnippet codeSnippet, int originOffset) throws Exception {
        return ElementResolver.resolve(originOffset, createContext(codeSnippet));
    }

    @Override
    public void configure(List<String> classpath, List<Snippet> snippets) {
        // Clearing first keeps an earlier classpath and snippet list from carrying over into the
        // new configuration.
        workspace.clear();
        workspace.setClasspath(classpath);
        workspace.setSnippets(snippets);
    }

    @Override
    public void setLibrariesAndFormatter(List<EditorAnnotation> libraries, File formatterFile, String profile) throws Exception {
        workspace.setLibrariesAndFormatter(libraries, formatterFile, profile);
    }

    @Override
    public void setUnitName(String unitName) throws Exception {
        workspace.setUnitName(unitName);
    }

    @Override
    public synchronized <T extends Serializable, F extends Serializable & Function<UnitContext, T>> T runInContext(F scopedOperation) {
        // The caller's context loader is saved here and restored in the finally block, even when
        // serialization or the operation fails.
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader cl = getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(cl);
            // The operation is serialized and read back inside this class with the context loader
            // set to this class's loader, so the function that runs is a copy rebuilt on this
            // side, not the caller's own object.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(baos)) {
                out.writeObject(scopedOperation);
            }

            F readable;
            try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()))
            ) { readable = (F) o.readObject(); }

            Object result = readable.apply(new ContextAdapter());
            // null and results whose class name starts with "java" (which also matches "javax")
            // are returned as they are; a String or ArrayList result, for example, is not copied.
            if (result == null || result.getClass().getName().startsWith("java")) {
                return (T) result;
            }
            // Any other result goes through the same round trip, reusing the buffer after reset,
            // so the caller gets a serialized copy of the object built inside.
            baos.reset();
            try (ObjectOutputStream out = new ObjectOutputStream(baos)) {
                out.writeObject(result);
            }
            Serializable copy;
            try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()))
            ) { copy = (Serializable) o.readObject(); }
            return (T) copy;

        } catch (IOException | ClassNotFoundException e) {
            // Only the IOException and ClassNotFoundException of the round trips are wrapped here;
            // exceptions thrown by apply pass through unchanged.
            throw new RuntimeException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * A new session per call, all of them sharing this instance's workspace.
     */
    private AstSession createContext(CodeSnippet codeSnippet) {
        return new AstSession(codeSnippet, workspace);
    }

    /**
     * UnitContext given to scoped operations: each method reads the workspace when it is called,
     * and release turns checked exceptions into a RuntimeException.
     */
    private class ContextAdapter implements UnitContext {

        @Override
        public ICompilationUnit getUnit() {
            return workspace.getWorkingCopy();
        }

        @Override
        public WorkingCopyOwner getOwner() {
            return workspace.getWorkingCopyOwner();
        }

        @Override
        public void release() {
            try {
                workspace.releaseWorkingCopy();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
