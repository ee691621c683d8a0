/*
 * Ties one code snippet to the workspace's shared working copy and caches the AST that reconciling
 * it produces. The first request for the unit or the AST writes the snippet's full text into the
 * working copy; setSource can later replace that text, and ParseState.refresh reconciles again,
 * both updating the same cached AST. AstState reads problems off that AST, so they match whatever
 * text was last reconciled. The working copy is fetched from the workspace on each use, since the
 * workspace can discard and recreate it.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.Snippet;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * One analysis of a snippet: the workspace's working copy holds the snippet's full text, and the
 * AST and problems are computed from it on demand.
 */
public class AstSession {
    private final CodeSnippet snippet;
    private final Workspace workspace;
    private final ParseState parseState = new ParseState();
    private final AstState astState = new AstState();
    private CompilationUnit astRoot;
    /**
     * Set by the first setSource, so later calls of getCompilationUnit keep the text setSource
     * wrote instead of reloading the snippet.
     */
    private boolean loaded;

    public AstSession(CodeSnippet snippet, Workspace workspace) {
        this.snippet = snippet;
        this.workspace = workspace;
    }

    /**
     * The code templates of the workspace.
     */
    public List<Snippet> getTemplates() {
        return workspace.getSnippets();
    }

    public CodeSnippet getSnippet() {
        return snippet;
    }

    public ICompilationUnit getWorkingCopy() {
        return workspace.getWorkingCopy();
    }

    /**
     * The working copy, holding the snippet's full text.
     */
    public ICompilationUnit getCompilationUnit() throws JavaModelException {
        if (!loaded) {
            return reloadCompilationUnit();
        }
        return getWorkingCopy();
    }

    public ICompilationUnit reloadCompilationUnit() throws JavaModelException {
        // Always overwrites the buffer with the snippet's full text, dropping anything setSource
        // wrote before.
        setSource(snippet.getFullText());
        return getWorkingCopy();
    }

    /**
     * Replaces the text of the working copy, e.g. with edits applied, and reconciles it.
     */
    public void setSource(String text) throws JavaModelException {
        ICompilationUnit unit = getWorkingCopy();
        unit.getBuffer().setContents(text);
        // The owner's problem requestor is active, so the reconciled AST carries the compiler
        // problems that AstState hands out.
        astRoot = unit.reconcile(AST.getJLSLatest(), true, true, workspace.getWorkingCopyOwner(), null);
        loaded = true;
    }

    public CompilationUnit getAstRoot() throws JavaModelException {
        if (astRoot == null) {
            reloadCompilationUnit();
        }
        // Reconciling can give no AST, for instance when the working copy is already consistent;
        // parsing the unit directly then fills the cache.
        if (astRoot == null) {
            astRoot = EclipseUtils.createAst(getWorkingCopy());
        }
        return astRoot;
    }

    public ParseState getParseState() {
        return parseState;
    }

    public AstState getAstState() {
        return astState;
    }

    public class ParseState {
        public ICompilationUnit getCompilationUnit() throws JavaModelException {
            return AstSession.this.getCompilationUnit();
        }

        /**
         * Reconciles the working copy again, after something else changed it.
         */
        public void refresh() throws JavaModelException {
            // Leaves the loaded flag and the buffer as they are and replaces only the cached AST.
            astRoot = getWorkingCopy().reconcile(AST.getJLSLatest(), true, true, workspace.getWorkingCopyOwner(), null);
        }
    }

    public class AstState {
        public ProblemRequestor getProblemRequestor() throws JavaModelException {
            return new ProblemRequestor(Arrays.asList(getAstRoot().getProblems()));
        }
    }

    public static class ProblemRequestor {
        private final List<IProblem> problems;

        ProblemRequestor(List<IProblem> problems) {
            this.problems = problems;
        }

        public List<IProblem> getProblems() {
            return problems;
        }
    }
}
