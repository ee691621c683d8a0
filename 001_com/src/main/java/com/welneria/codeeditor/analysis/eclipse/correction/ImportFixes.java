/*
 * Both fixes read the problem, build a text edit with JDT's rewrite tools and pass it to
 * GeneralFixes.addEdit. The unresolved-type fix first runs a blocking type-name search over the
 * compilation unit's Java project and gathers the matching names into a list. It then builds one
 * import proposal per match, each from a fresh ImportRewrite. The import removal climbs from the
 * problem to the enclosing import declaration and deletes it whole.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;

/**
 * Fixes of imports: importing an unresolved type, and removing an import that is unused or can't
 * be resolved.
 */
class ImportFixes {

    private ImportFixes() {
    }

    /**
     * Offers an import for each type of the class path with the unresolved simple name.
     */
    static void addUnresolvedTypeProposals(IProblemLocation loc, List<CorrectionProposal> proposals, boolean qualified,
                                           IInvocationContext ctx, AstSession session) throws Exception {
        String[] arguments = loc.getProblemArguments();
        if (arguments.length == 0) {
            return;
        }
        // Keeps the part after the last dot: a.b.Foo gives Foo (dot at 3, substring from 4). A
        // name without a dot stays whole, since lastIndexOf returns -1 and substring starts at 0.
        String simpleName = arguments[0].substring(arguments[0].lastIndexOf('.') + 1);
        List<String> found = new ArrayList<>();
        // A null package pattern matches any package. The search waits until the indexes are ready
        // and calls acceptType once per match, so found is complete before the loop below runs.
        new SearchEngine().searchAllTypeNames(null, SearchPattern.R_EXACT_MATCH, simpleName.toCharArray(), SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE,
                IJavaSearchConstants.TYPE, SearchEngine.createJavaSearchScope(new org.eclipse.jdt.core.IJavaElement[] {ctx.getCompilationUnit().getJavaProject()}),
                new TypeNameRequestor() {
                    @Override
                    public void acceptType(int modifiers, char[] packageName, char[] name, char[][] enclosingTypeNames, String path) {
                        // Private types are never offered for import.
                        if (Flags.isPrivate(modifiers)) {
                            return;
                        }
                        StringBuilder fullName = new StringBuilder();
                        // Types of the default package have an empty package name, so they get no
                        // leading dot.
                        if (packageName.length > 0) {
                            fullName.append(packageName).append('.');
                        }
                        // Member types keep their outer names: package java.util, enclosing Map
                        // and name Entry give java.util.Map.Entry.
                        for (char[] enclosing : enclosingTypeNames) {
                            fullName.append(enclosing).append('.');
                        }
                        found.add(fullName.append(name).toString());
                    }
                }, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
        for (String typeName : found) {
            // A fresh rewrite for each type keeps every proposal to a single import; restoring the
            // existing imports makes the edit add only the new one.
            ImportRewrite imports = ImportRewrite.create(ctx.getASTRoot(), true);
            imports.addImport(typeName);
            // When qualified is true the proposal gets relevance 7, otherwise 8.
            GeneralFixes.addEdit(proposals, "Import '" + typeName + "'", qualified ? 7 : 8, imports.rewriteImports(null), session);
        }
    }

    static void addImportProposals(IProblemLocation loc, List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) throws Exception {
        ASTNode node = loc.getCoveringNode(ctx.getASTRoot());
        while (node != null && !(node instanceof ImportDeclaration)) {
            node = node.getParent();
        }
        // Nothing is offered when the problem lies outside every import declaration.
        if (node == null) {
            return;
        }
        ASTRewrite rewrite = ASTRewrite.create(node.getAST());
        rewrite.remove(node, null);
        // For an on-demand import such as java.util.*, the name is the package itself, so the
        // label reads java.util.
        GeneralFixes.addEdit(proposals, "Remove import '" + ((ImportDeclaration)node).getName().getFullyQualifiedName() + "'", 6, rewrite.rewriteAST(), session);
    }
}
