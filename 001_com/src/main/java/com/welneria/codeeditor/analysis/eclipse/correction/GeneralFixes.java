/*
 * Each entry point finds the body declaration around the problem with findDeclaration and hands
 * addModifierChange two flag masks: one of modifiers to drop and one of modifiers to add.
 * addModifierChange records those changes in an ASTRewrite over the declaration's modifier list
 * and turns the rewrite into a text edit. addEdit then converts that edit against the session's
 * snippet and appends it to the caller's list as a proposal. The AST itself is never modified.
 * addEdit also serves the other fix classes of this package.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.analysis.eclipse.quickfix.EditCollector;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.text.edits.TextEdit;

/**
 * Fixes of modifiers: invalid ones, abstract types and methods, and overridden methods whose
 * modifiers don't match.
 */
class GeneralFixes {
    /**
     * Pairs a mask of modifier flags to remove with a mask to add, read by
     * addChangeOverriddenModifierProposal; TO_VISIBLE, for example, drops private and protected
     * and adds public.
     */
    enum ModifierChange {
        TO_NON_FINAL(Modifier.FINAL, 0),
        TO_VISIBLE(Modifier.PRIVATE | Modifier.PROTECTED, Modifier.PUBLIC),
        TO_NON_STATIC(Modifier.STATIC, 0);

        /**
         * Flags from Modifier, OR-ed together; 0 means nothing is removed, or nothing is added.
         */
        private final int removed;
        private final int added;

        ModifierChange(int removed, int added) {
            this.removed = removed;
            this.added = added;
        }
    }

    private GeneralFixes() {
    }

    /**
     * Removes the modifiers that the declaration at the problem may not have, as named in the
     * problem's arguments.
     */
    static void addRemoveInvalidModifiersProposal(IProblemLocation loc, List<CorrectionProposal> proposals, int relevance,
                                                  IInvocationContext ctx, AstSession session) throws Exception {
        BodyDeclaration declaration = findDeclaration(loc, ctx);
        if (declaration == null) {
            return;
        }
        // Collects the flag of every modifier keyword of the declaration that some problem
        // argument mentions; annotations in the same list fail the instanceof test and are
        // skipped.
        int invalid = 0;
        for (Object modifier : declaration.modifiers()) {
            if (modifier instanceof Modifier m && isNamedIn(m, loc.getProblemArguments())) {
                invalid |= m.getKeyword().toFlagValue();
            }
        }
        // When no argument names a keyword the declaration has, every modifier except the
        // visibility ones is removed: for private static final, static and final go and private
        // stays.
        if (invalid == 0) {
            invalid = declaration.getModifiers() & ~(Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE);
        }
        addModifierChange(proposals, "Remove invalid modifiers", relevance, declaration, invalid, 0, ctx, session);
    }

    static void addAbstractTypeProposals(IInvocationContext ctx, IProblemLocation loc, List<CorrectionProposal> proposals, AstSession session) throws Exception {
        BodyDeclaration declaration = findDeclaration(loc, ctx);
        if (declaration != null) {
            addModifierChange(proposals, "Make type abstract", 5, declaration, 0, Modifier.ABSTRACT, ctx, session);
        }
    }

    static void addAbstractMethodProposals(IInvocationContext ctx, IProblemLocation loc, List<CorrectionProposal> proposals, AstSession session) throws Exception {
        BodyDeclaration declaration = findDeclaration(loc, ctx);
        // The removal is offered only when the declaration really carries abstract; otherwise the
        // removed mask would match no keyword.
        if (declaration != null && (declaration.getModifiers() & Modifier.ABSTRACT) != 0) {
            addModifierChange(proposals, "Remove 'abstract' modifier", 5, declaration, Modifier.ABSTRACT, 0, ctx, session);
        }
    }

    static void addChangeOverriddenModifierProposal(IProblemLocation loc, List<CorrectionProposal> proposals, ModifierChange change,
                                                    IInvocationContext ctx, AstSession session) throws Exception {
        BodyDeclaration declaration = findDeclaration(loc, ctx);
        if (declaration != null) {
            // The switch expression must cover every constant, so a new ModifierChange needs its
            // own label here before the code compiles.
            String label = switch (change) {
                case TO_NON_FINAL -> "Remove 'final' modifier";
                case TO_VISIBLE -> "Change visibility to 'public'";
                case TO_NON_STATIC -> "Remove 'static' modifier";
            };
            addModifierChange(proposals, label, 5, declaration, change.removed, change.added, ctx, session);
        }
    }

    /**
     * Matches by substring: an argument that contains the keyword text anywhere counts. Null
     * arguments are skipped.
     */
    private static boolean isNamedIn(Modifier modifier, String[] arguments) {
        for (String argument : arguments) {
            if (argument != null && argument.contains(modifier.getKeyword().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Climbs from the node covering the problem to the nearest enclosing type, method, field or
     * other body declaration. Returns null when there is no covering node or no such ancestor, for
     * example for a problem in an import.
     */
    static BodyDeclaration findDeclaration(IProblemLocation loc, IInvocationContext ctx) {
        ASTNode node = loc.getCoveringNode(ctx.getASTRoot());
        while (node != null && !(node instanceof BodyDeclaration)) {
            node = node.getParent();
        }
        return (BodyDeclaration)node;
    }

    /**
     * Removes and adds modifier keywords of the declaration.
     */
    private static void addModifierChange(List<CorrectionProposal> proposals, String label, int relevance, BodyDeclaration declaration,
                                          int removed, int added, IInvocationContext ctx, AstSession session) throws Exception {
        // The rewrite only records changes; rewriteAST below computes the text edit from them, and
        // the declaration is left as it is.
        ASTRewrite rewrite = ASTRewrite.create(declaration.getAST());
        ListRewrite modifiers = rewrite.getListRewrite(declaration, declaration.getModifiersProperty());
        // Walks the original modifier list, which also holds annotations. A keyword is removed
        // when its flag meets the removed mask, so removed = PRIVATE | PROTECTED drops whichever
        // of the two is present.
        for (Object modifier : declaration.modifiers()) {
            if (modifier instanceof Modifier m && (m.getKeyword().toFlagValue() & removed) != 0) {
                modifiers.remove(m, null);
            }
        }
        // Only public and abstract can be added; any other bit in added is ignored. Each added
        // keyword goes to the front of the list, ahead of every existing modifier and annotation.
        for (Modifier.ModifierKeyword keyword : List.of(Modifier.ModifierKeyword.PUBLIC_KEYWORD, Modifier.ModifierKeyword.ABSTRACT_KEYWORD)) {
            if ((added & keyword.toFlagValue()) != 0) {
                modifiers.insertFirst(declaration.getAST().newModifier(keyword), null);
            }
        }
        addEdit(proposals, label, relevance, rewrite.rewriteAST(), session);
    }

    /**
     * Passes the edit, with the session's snippet, to EditCollector.convertEdit and appends the
     * result as a proposal with the given label and relevance.
     */
    static void addEdit(List<CorrectionProposal> proposals, String label, int relevance, TextEdit edit, AstSession session) {
        proposals.add(new CorrectionProposal(label, relevance, EditCollector.convertEdit(edit, session.getSnippet())));
    }
}
