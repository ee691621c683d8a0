/*
 * The fix takes the unresolved simple name at the problem and finds the statement, standing
 * directly in a block, that contains it. It inserts Object name = null; just before that statement
 * through an ASTRewrite, and hands the edit to GeneralFixes.addEdit with relevance 6. A name
 * outside any block statement, such as one in a field initializer, gets no proposal.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;

/**
 * Fixes of unresolved variables: declaring a local variable before the statement that uses it.
 */
class VariableFixes {

    private VariableFixes() {
    }

    static void addUnresolvedVariableProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        ASTNode node = loc.getCoveringNode(ctx.getASTRoot());
        if (!(node instanceof SimpleName name)) {
            return;
        }
        ASTNode statement = name;
        // A statement must sit directly in a block to receive a sibling. In if (c) x.run(); the
        // call's statement belongs to the if, so the declaration goes before the if.
        while (statement != null && !(statement instanceof Statement && statement.getParent() instanceof Block)) {
            statement = statement.getParent();
        }
        if (statement == null) {
            return;
        }
        AST ast = name.getAST();
        VariableDeclarationFragment fragment = ast.newVariableDeclarationFragment();
        // A new name node is built because the existing one already has a parent and cannot be
        // reused.
        fragment.setName(ast.newSimpleName(name.getIdentifier()));
        fragment.setInitializer(ast.newNullLiteral());
        VariableDeclarationStatement declaration = ast.newVariableDeclarationStatement(fragment);
        declaration.setType(ast.newSimpleType(ast.newSimpleName("Object")));
        ASTRewrite rewrite = ASTRewrite.create(ast);
        rewrite.getListRewrite(statement.getParent(), Block.STATEMENTS_PROPERTY).insertBefore(declaration, statement, null);
        GeneralFixes.addEdit(proposals, "Create local variable '" + name.getIdentifier() + "'", 6, rewrite.rewriteAST(), session);
    }
}
