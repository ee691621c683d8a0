/*
 * Both fixes resolve the type the code needs and get a Type node for it from an ImportRewrite,
 * which also records any import that type requires. Each then replaces part of the AST through an
 * ASTRewrite. combine merges the rewrite's edit with the import edit so a proposal applies both at
 * once; StaticAccessFixes uses it too. The cast fix works on the exact problem range and takes the
 * expected type from the expression's parent. The loop fix climbs to the enclosing enhanced for
 * and derives the element type from the iterated expression.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Fixes of type mismatches: a cast to the expected type, and the element type of an enhanced for
 * loop.
 */
class TypeFixes {

    private TypeFixes() {
    }

    static void addTypeMismatchProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        // Uses the covered node, the one lying inside the problem range, rather than a covering
        // ancestor, so the cast wraps only the offending expression.
        ASTNode node = loc.getCoveredNode(ctx.getASTRoot());
        if (!(node instanceof Expression expression)) {
            return;
        }
        ITypeBinding expected = findExpectedType(expression);
        if (expected == null) {
            return;
        }
        AST ast = expression.getAST();
        ImportRewrite imports = ImportRewrite.create(ctx.getASTRoot(), true);
        CastExpression cast = ast.newCastExpression();
        // addImport returns the Type node used in the cast and records in imports any import that
        // type needs.
        cast.setType(imports.addImport(expected, ast));
        // The expression still belongs to the tree, so a copy is cast, and the rewrite then swaps
        // the original for the cast.
        Expression operand = (Expression)ASTNode.copySubtree(ast, expression);
        // Without parentheses, (String) a + b would cast only a.
        if (needsParentheses(expression)) {
            ParenthesizedExpression parenthesized = ast.newParenthesizedExpression();
            parenthesized.setExpression(operand);
            operand = parenthesized;
        }
        cast.setExpression(operand);
        ASTRewrite rewrite = ASTRewrite.create(ast);
        rewrite.replace(expression, cast, null);
        GeneralFixes.addEdit(proposals, "Add cast to '" + expected.getName() + "'", 7, combine(rewrite.rewriteAST(), imports.rewriteImports(null)), session);
    }

    static void addIncompatibleForEachTypeProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        ASTNode node = loc.getCoveringNode(ctx.getASTRoot());
        while (node != null && !(node instanceof EnhancedForStatement)) {
            node = node.getParent();
        }
        if (!(node instanceof EnhancedForStatement statement) || statement.getExpression().resolveTypeBinding() == null) {
            return;
        }
        ITypeBinding iterated = statement.getExpression().resolveTypeBinding();
        // Arrays give their component type, so String[] gives String. Otherwise a type with
        // exactly one type argument gives that argument, so List<String> gives String. Raw types,
        // and types such as Map<K, V>, give null and get no proposal.
        ITypeBinding elementType = iterated.isArray() ? iterated.getComponentType()
                : iterated.getTypeArguments().length == 1 ? iterated.getTypeArguments()[0] : null;
        if (elementType == null) {
            return;
        }
        AST ast = statement.getAST();
        ImportRewrite imports = ImportRewrite.create(ctx.getASTRoot(), true);
        ASTRewrite rewrite = ASTRewrite.create(ast);
        // Only the declared type of the loop variable is replaced; its name and modifiers stay.
        rewrite.set(statement.getParameter(), SingleVariableDeclaration.TYPE_PROPERTY, imports.addImport(elementType, ast), null);
        GeneralFixes.addEdit(proposals, "Change element type to '" + elementType.getName() + "'", 6, combine(rewrite.rewriteAST(), imports.rewriteImports(null)), session);
    }

    /**
     * Three parents give an expected type: a variable declaration, an assignment, and a return
     * statement. For a return statement the expected type is the enclosing method's return type.
     * Any other parent gives null.
     */
    private static ITypeBinding findExpectedType(Expression expression) {
        ASTNode parent = expression.getParent();
        if (parent instanceof org.eclipse.jdt.core.dom.VariableDeclarationFragment fragment && fragment.getName().resolveTypeBinding() != null) {
            return fragment.getName().resolveTypeBinding();
        }
        if (parent instanceof org.eclipse.jdt.core.dom.Assignment assignment) {
            return assignment.getLeftHandSide().resolveTypeBinding();
        }
        if (parent instanceof org.eclipse.jdt.core.dom.ReturnStatement) {
            ASTNode method = parent;
            // Climbs from the return statement to the enclosing method declaration.
            while (method != null && !(method instanceof org.eclipse.jdt.core.dom.MethodDeclaration)) {
                method = method.getParent();
            }
            if (method != null && ((org.eclipse.jdt.core.dom.MethodDeclaration)method).resolveBinding() != null) {
                return ((org.eclipse.jdt.core.dom.MethodDeclaration)method).resolveBinding().getReturnType();
            }
        }
        return null;
    }

    /**
     * Lists the expression kinds that bind more loosely than a cast and so must be wrapped before
     * casting.
     */
    private static boolean needsParentheses(Expression expression) {
        return expression instanceof org.eclipse.jdt.core.dom.InfixExpression
                || expression instanceof org.eclipse.jdt.core.dom.ConditionalExpression
                || expression instanceof org.eclipse.jdt.core.dom.Assignment
                || expression instanceof org.eclipse.jdt.core.dom.LambdaExpression;
    }

    /**
     * MultiTextEdit rejects overlapping children. The import edit is added only when it holds
     * changes, and the AST edit is always added.
     */
    static TextEdit combine(TextEdit first, TextEdit second) {
        MultiTextEdit edit = new MultiTextEdit();
        if (second.hasChildren()) {
            edit.addChild(second);
        }
        edit.addChild(first);
        return edit;
    }
}
