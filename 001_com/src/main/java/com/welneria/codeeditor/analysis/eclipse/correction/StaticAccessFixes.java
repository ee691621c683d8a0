/*
 * The fix climbs from the problem to the nearest method call, field access or qualified name,
 * splits it into qualifier and member name, and resolves the member to find the type that declares
 * it. It then imports that type and replaces the qualifier with the name the import rewrite
 * returns. For instance, c.emptyList() becomes Collections.emptyList() with java.util.Collections
 * imported. TypeFixes.combine joins the AST edit and the import edit into one proposal.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;

/**
 * Fixes of static members accessed through an instance: the qualifier becomes the declaring type.
 */
class StaticAccessFixes {

    private StaticAccessFixes() {
    }

    static void addStaticAccessProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        ASTNode node = loc.getCoveringNode(ctx.getASTRoot());
        while (node != null && !(node instanceof MethodInvocation || node instanceof FieldAccess || node instanceof QualifiedName)) {
            node = node.getParent();
        }
        Expression qualifier;
        SimpleName name;
        if (node instanceof MethodInvocation invocation) {
            qualifier = invocation.getExpression();
            name = invocation.getName();
        } else if (node instanceof FieldAccess access) {
            qualifier = access.getExpression();
            name = access.getName();
        } else if (node instanceof QualifiedName qualifiedName) {
            qualifier = qualifiedName.getQualifier();
            name = qualifiedName.getName();
        } else {
            return;
        }
        IBinding binding = name.resolveBinding();
        // Only method and field bindings yield a declaring type. A qualified name that resolves to
        // a type or package, or a name that fails to resolve, gives null.
        ITypeBinding declaringType = binding instanceof IMethodBinding method ? method.getDeclaringClass()
                : binding instanceof IVariableBinding variable ? variable.getDeclaringClass() : null;
        // An unqualified call such as foo() has no expression to replace, so nothing is offered.
        if (qualifier == null || declaringType == null) {
            return;
        }
        AST ast = node.getAST();
        ImportRewrite imports = ImportRewrite.create(ctx.getASTRoot(), true);
        // The erasure drops type arguments, so Box<String> is imported as Box. addImport returns
        // the simple name when the import can be used and the qualified name when it would clash.
        String typeName = imports.addImport(declaringType.getErasure());
        ASTRewrite rewrite = ASTRewrite.create(ast);
        // newName turns a dotted string into a qualified name node, so either form returned above
        // fits.
        rewrite.replace(qualifier, ast.newName(typeName), null);
        GeneralFixes.addEdit(proposals, "Change access to static using '" + typeName + "'", 6,
                TypeFixes.combine(rewrite.rewriteAST(), imports.rewriteImports(null)), session);
    }
}
