/*
 * Holds the compilation unit, selection and AST given at construction and answers
 * IInvocationContext from them. The covered and covering nodes both come from one NodeFinder,
 * which is built on the first request and reused for every later one.
 */
package com.welneria.codeeditor.analysis.eclipse.quickfix;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.ui.text.java.IInvocationContext;

/**
 * The selection in a compilation unit that quick fixes and assists are computed for.
 */
public class CorrectionInvocationContext implements IInvocationContext {
    private final ICompilationUnit compilationUnit;
    private final int offset;
    private final int length;
    private final CompilationUnit astRoot;
    /**
     * Null until getCoveredNode or getCoveringNode first asks for it.
     */
    private NodeFinder nodeFinder;

    public CorrectionInvocationContext(ICompilationUnit compilationUnit, int offset, int length, CompilationUnit astRoot) {
        this.compilationUnit = compilationUnit;
        this.offset = offset;
        this.length = length;
        this.astRoot = astRoot;
    }

    @Override
    public ICompilationUnit getCompilationUnit() {
        return compilationUnit;
    }

    @Override
    public int getSelectionOffset() {
        return offset;
    }

    @Override
    public int getSelectionLength() {
        return length;
    }

    @Override
    public CompilationUnit getASTRoot() {
        return astRoot;
    }

    @Override
    public ASTNode getCoveredNode() {
        // The covered node lies inside the selection, while the covering node is the smallest node
        // that contains the selection.
        return getNodeFinder().getCoveredNode();
    }

    @Override
    public ASTNode getCoveringNode() {
        return getNodeFinder().getCoveringNode();
    }

    private NodeFinder getNodeFinder() {
        if (nodeFinder == null) {
            nodeFinder = new NodeFinder(astRoot, offset, length);
        }
        return nodeFinder;
    }
}
