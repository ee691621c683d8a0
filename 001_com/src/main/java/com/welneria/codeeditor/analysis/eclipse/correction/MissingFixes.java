/*
 * Both fixes locate the nearest method declaration around the problem with findMethod and record
 * one change in an ASTRewrite, which GeneralFixes.addEdit turns into a proposal of relevance 6.
 * The return-type fix applies only to declarations parsed without a return type. The
 * return-statement fix needs a body to append to and a resolved binding, because the value it
 * returns depends on the declared return type.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;

/**
 * Fixes of methods that lack a return type or a return statement.
 */
class MissingFixes {

    private MissingFixes() {
    }

    /**
     * Gives a method declared without a return type the return type void.
     */
    static void addReturnTypeProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        MethodDeclaration method = findMethod(loc, ctx);
        // A declaration written without a return type is parsed as a constructor with a null
        // return type, so only those are touched; methods that already declare a type are left
        // alone.
        if (method == null || method.getReturnType2() != null) {
            return;
        }
        ASTRewrite rewrite = ASTRewrite.create(method.getAST());
        rewrite.set(method, MethodDeclaration.RETURN_TYPE2_PROPERTY, method.getAST().newPrimitiveType(PrimitiveType.VOID), null);
        // The constructor flag is cleared together with setting the type, so the declaration
        // becomes an ordinary method returning void.
        rewrite.set(method, MethodDeclaration.CONSTRUCTOR_PROPERTY, Boolean.FALSE, null);
        GeneralFixes.addEdit(proposals, "Set method return type to 'void'", 6, rewrite.rewriteAST(), session);
    }

    /**
     * Adds a return statement with the default value of the return type at the end of the body.
     */
    static void addMissingReturnStatementProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        MethodDeclaration method = findMethod(loc, ctx);
        // Methods without a body get nothing. Neither do methods whose binding fails to resolve,
        // since their return type is then unknown.
        if (method == null || method.getBody() == null) {
            return;
        }
        IMethodBinding binding = method.resolveBinding();
        if (binding == null) {
            return;
        }
        AST ast = method.getAST();
        ReturnStatement statement = ast.newReturnStatement();
        statement.setExpression(defaultValue(ast, binding.getReturnType()));
        ASTRewrite rewrite = ASTRewrite.create(ast);
        // The return statement is appended after the body's last statement.
        rewrite.getListRewrite(method.getBody(), Block.STATEMENTS_PROPERTY).insertLast(statement, null);
        GeneralFixes.addEdit(proposals, "Add return statement", 6, rewrite.rewriteAST(), session);
    }

    /**
     * Reference types give null, boolean gives false, char gives the zero character, and every
     * other primitive gives the literal 0. For example, an int or double method gets return 0; and
     * a String method gets return null;.
     */
    private static Expression defaultValue(AST ast, ITypeBinding type) {
        if (!type.isPrimitive()) {
            return ast.newNullLiteral();
        }
        return switch (type.getName()) {
            case "boolean" -> ast.newBooleanLiteral(false);
            case "char" -> {
                CharacterLiteral literal = ast.newCharacterLiteral();
                // setCharValue stores the character in its escaped, quoted source form.
                literal.setCharValue('\0');
                yield literal;
            }
            default -> ast.newNumberLiteral("0");
        };
    }

    /**
     * Returns the nearest enclosing method, so inside a local or anonymous class the inner method
     * is chosen; returns null when no method encloses the problem.
     */
    private static MethodDeclaration findMethod(IProblemLocation loc, IInvocationContext ctx) {
        ASTNode node = loc.getCoveringNode(ctx.getASTRoot());
        while (node != null && !(node instanceof MethodDeclaration)) {
            node = node.getParent();
        }
        return (MethodDeclaration)node;
    }
}
