/*
 * Builds quick-fix proposals for the compiler problems found in an edited snippet.
 * collectProposals parses the session's compilation unit once and wraps that AST, plus the span
 * covering all candidates, in one invocation context. It then turns the candidates into problem
 * locations and lets shouldAddProblem pick which of them to handle. addProposalsForProblem
 * dispatches each chosen location by problem ID to a helper that appends to one shared proposal
 * list. Duplicates are removed by key at the end, keeping the first proposal for each key.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.EditContext;
import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.analysis.eclipse.EclipseUtils;
import com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionInvocationContext;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.manipulation.CUCorrectionProposalCore;
import org.eclipse.jdt.core.refactoring.CompilationUnitChange;
import org.eclipse.jdt.internal.corext.fix.IProposableFix;
import org.eclipse.jdt.internal.corext.fix.UnimplementedCodeFixCore;
import org.eclipse.jdt.internal.corext.fix.UnusedCodeFixCore;
import org.eclipse.jdt.internal.ui.fix.UnnecessaryCodeCleanUpCore;
import org.eclipse.jdt.internal.ui.text.correction.proposals.FixCorrectionProposalCore;
import org.eclipse.jdt.internal.ui.text.correction.proposals.ReplaceCorrectionProposalCore;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;

/**
 * Stateless: every method is static and passes the proposal list, invocation context and session
 * along explicitly.
 */
public class CorrectionProposals {

    /**
     * The candidates must carry snippet-relative offsets, because computeSpan and
     * EclipseUtils.toProblemLocations both map them through the session's snippet. Proposals come
     * back in the order the handlers added them, less any later ones whose key repeats an earlier
     * key.
     */
    public static List<CorrectionProposal> collectProposals(
            List<ImportCandidate> importCandidates, AstSession session) throws Exception {
        ICompilationUnit cu = session.getCompilationUnit();
        // A fresh AST is built here, and every handler reads this same root through
        // ctx.getASTRoot().
        CompilationUnit astRoot = EclipseUtils.createAst(cu);
        EditContext offsetLength = computeSpan(importCandidates,
                session.getSnippet());
        IInvocationContext ctx = new CorrectionInvocationContext(cu,
                offsetLength.getOffset(), offsetLength.getLength(), astRoot);
        List<IProblemLocation> locs = EclipseUtils
                .toProblemLocations(importCandidates, session.getSnippet());

        List<CorrectionProposal> proposals = new ArrayList<CorrectionProposal>();
        // Shared across the whole loop, so only the first location with a given problem ID gets
        // proposals. For example, two UndefinedType problems at different offsets yield proposals
        // only for the one that comes first in locs.
        Set<Integer> seenIds = new HashSet<>();
        for (IProblemLocation loc : locs) {
            if (shouldAddProblem(loc, locs, seenIds)) {
                addProposalsForProblem(loc, proposals, ctx, session);
            }
        }

        // The merge function keeps the first value, and LinkedHashMap keeps insertion order. Keys
        // A, B, A therefore give the first A and then B.
        return new ArrayList<>(proposals.stream()
                .collect(Collectors.toMap(CorrectionProposal::getKey,
                        Function.identity(), (first, second) -> first, LinkedHashMap::new))
                .values());

    }

    /**
     * Returns true only for the first location of each problem ID. An UndefinedName is rejected
     * when any location in the full list, before or after it, is an UndefinedType with deep-equal
     * arguments, so the order of locs does not affect that comparison.
     */
    private static boolean shouldAddProblem(IProblemLocation loc,
            List<IProblemLocation> locs, Set<Integer> seenIds) {
        int problemId = loc.getProblemId();
        if (seenIds.contains(problemId))
            return false;
        // skipped when an UndefinedType problem with the same arguments is also reported
        if (problemId == IProblem.UndefinedName) {
            for (IProblemLocation otherLoc : locs) {
                if (otherLoc
                        .getProblemId() == IProblem.UndefinedType
                        && Arrays.deepEquals(otherLoc.getProblemArguments(),
                                loc.getProblemArguments())) {

                    // Records the ID so that any later UndefinedName location is rejected by the
                    // contains check, without scanning the list again.
                    seenIds.add(problemId);
                    return false;
                }
            }
        }
        // Set.add returns false when the ID is already present, so this one call both tests for a
        // first occurrence and records it.
        return seenIds.add(problemId);
    }

    private static void addProposalsForProblem(IProblemLocation loc,
            List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session)
            throws Exception {

        // Problem IDs without a case fall to default and add nothing. A handler may also add
        // nothing when its own preconditions fail.
        switch (loc.getProblemId()) {
        case IProblem.UndefinedType:
            ImportFixes.addUnresolvedTypeProposals(loc, proposals, false, ctx, session);
            break;
        // Uses the same handler as UndefinedType; the true flag is the only difference between the
        // two cases.
        case IProblem.AmbiguousType:
            ImportFixes.addUnresolvedTypeProposals(loc, proposals, true, ctx, session);
            break;
        case IProblem.TypeMismatch:
        case IProblem.ReturnTypeMismatch:
            TypeFixes.addTypeMismatchProposals(loc, proposals, ctx, session);
            break;
        case IProblem.IllegalModifierForClass:
        case IProblem.IllegalModifierForInterface:
        case IProblem.IllegalModifierForMemberClass:
        case IProblem.IllegalModifierForMemberInterface:
        case IProblem.IllegalModifierForLocalClass:
        case IProblem.IllegalVisibilityModifierForInterfaceMemberType:
        case IProblem.IllegalModifierForEnum:
        case IProblem.IllegalModifierForMemberEnum:
        case IProblem.IllegalModifierForField:
        case IProblem.IllegalModifierForInterfaceField:
        case IProblem.IllegalModifierCombinationFinalVolatileForField:
        case IProblem.UnexpectedStaticModifierForField:
        case IProblem.IllegalModifierForEnumConstant:
        case IProblem.IllegalModifierForArgument:
        case IProblem.IllegalModifierForMethod:
        case IProblem.UnexpectedStaticModifierForMethod:
        case IProblem.IllegalModifierForConstructor:
        case IProblem.IllegalModifierForVariable:
        case IProblem.CannotHideAnInstanceMethodWithAStaticMethod:
        case IProblem.IllegalModifierForEnumConstructor:
        case IProblem.IllegalModifierForInterfaceMethod18:
            GeneralFixes.addRemoveInvalidModifiersProposal(loc, proposals, 5, ctx, session);
            break;
        case IProblem.AbstractMethodsInConcreteClass:
            GeneralFixes.addAbstractTypeProposals(ctx, loc, proposals, session);
            break;
        case IProblem.IncompatibleTypesInForeach:
            TypeFixes.addIncompatibleForEachTypeProposals(loc, proposals, ctx, session);
            break;
        case IProblem.UnresolvedVariable:
            VariableFixes.addUnresolvedVariableProposals(loc, proposals, ctx, session);
            break;
        case IProblem.NonStaticOrAlienTypeReceiver:
        case IProblem.NonStaticAccessToStaticField:
        case IProblem.IndirectAccessToStaticField:
        case IProblem.NonStaticAccessToStaticMethod:
        case IProblem.IndirectAccessToStaticMethod:
            StaticAccessFixes.addStaticAccessProposals(loc, proposals, ctx, session);
            break;
        case IProblem.VoidMethodReturnsValue:
            MissingFixes.addReturnTypeProposals(loc, proposals, ctx, session);
            break;
        case IProblem.AbstractMethodInAbstractClass:
        case IProblem.EnumAbstractMethodMustBeImplemented:
        case IProblem.AbstractMethodInEnum:
        case IProblem.BodyForAbstractMethod:
            GeneralFixes.addAbstractMethodProposals(ctx, loc, proposals, session);
            break;
        case IProblem.AbstractMethodMustBeImplemented:
        case IProblem.EnumConstantMustImplementAbstractMethod:
            addUnimplementedMethodsProposal(loc, proposals, ctx, session);
            break;
        case IProblem.FinalMethodCannotBeOverridden:
            GeneralFixes.addChangeOverriddenModifierProposal(loc, proposals,
                    GeneralFixes.ModifierChange.TO_NON_FINAL, ctx, session);
            break;
        case IProblem.InheritedMethodReducesVisibility:
        case IProblem.MethodReducesVisibility:
        case IProblem.OverridingNonVisibleMethod:
            GeneralFixes.addChangeOverriddenModifierProposal(loc, proposals,
                    GeneralFixes.ModifierChange.TO_VISIBLE, ctx, session);
            break;
        case IProblem.CannotOverrideAStaticMethodWithAnInstanceMethod:
            GeneralFixes.addChangeOverriddenModifierProposal(loc, proposals,
                    GeneralFixes.ModifierChange.TO_NON_STATIC, ctx, session);
            break;
        case IProblem.ShouldReturnValueHintMissingDefault:
        case IProblem.ShouldReturnValue:
            MissingFixes.addMissingReturnStatementProposals(loc, proposals, ctx, session);
            break;
        case IProblem.ConflictingImport:
        case IProblem.DuplicateImport:
        case IProblem.CannotImportPackage:
        case IProblem.UnusedImport:
        case IProblem.ImportNotFound:
            ImportFixes.addImportProposals(loc, proposals, ctx, session);
            break;
        // unused members
        case IProblem.LocalVariableIsNeverUsed:
            // Can add up to two proposals for the same location, one that removes assignments and
            // one that keeps them.
            addUnusedMembersProposals(proposals, loc, ctx, session);
            break;
        case IProblem.DeadCode:
        case IProblem.CodeCannotBeReached:
            StatementRemovalProposals.addDeadCodeProposals(proposals, loc, ctx, session);
            break;
        case IProblem.UnnecessaryCast:
            addRemoveUnusedCastProposal(proposals, loc, ctx, session);
            break;
        case IProblem.UnterminatedString:
            // The only handler that does not receive the invocation context; it works on the
            // session's working copy directly.
            addMissingQuoteProposal(loc, proposals, session);
            break;
        default:
            break;
        }
        
    }


    /**
     * Converts each candidate's start and end through snippet.toFullOffset, then returns the smallest
     * start and the largest end. For example, mapped ranges 40–52 and 10–18 give the span 10 to
     * 52.
     */
    private static EditContext computeSpan(
            List<ImportCandidate> importCandidates, CodeSnippet snippet) {
        // If the list is empty the loop never runs, and these sentinels reach EditContext.create
        // unchanged.
        int minStart = Integer.MAX_VALUE;
        int maxEnd = Integer.MIN_VALUE;
        for (ImportCandidate can : importCandidates) {
            minStart = Math.min(snippet.toFullOffset(can.getStartOffset()), minStart);
            maxEnd = Math.max(snippet.toFullOffset(can.getEndOffset()),
                    maxEnd);
        }
        return EditContext.create(minStart, maxEnd);
    }

    /**
     * Adds a zero-length replacement that inserts a single double quote, with relevance 0. The
     * insertion offset comes from EclipseUtils.findDelimiterOffset, which is given the line-break
     * characters, a position one past the end of the problem range, and the problem's start
     * offset.
     */
    private static void addMissingQuoteProposal(IProblemLocation loc,
            List<CorrectionProposal> proposals, AstSession session) {
        int cursorPosition = EclipseUtils.findDelimiterOffset(loc.getOffset()
                + loc.getLength() + 1, loc.getOffset(), "\n\r", session.getWorkingCopy()); //$NON-NLS-1$
        ReplaceCorrectionProposalCore core = new ReplaceCorrectionProposalCore(
                EditorMessages.getString("insert.missing.quote.label"), //$NON-NLS-1$
                session.getWorkingCopy(), cursorPosition, 0, "\"", 0); //$NON-NLS-1$
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(core, session));
    }

    private static void addUnimplementedMethodsProposal(IProblemLocation loc,
            List<CorrectionProposal> proposals, IInvocationContext ctx, AstSession session) {
        // The factory can return null when it builds no fix for this location; in that case no
        // proposal is added.
        IProposableFix fix = UnimplementedCodeFixCore
                .createAddUnimplementedMethodsFix(ctx.getASTRoot(), loc);
        if (fix == null)
            return;

        try {
            // The null argument means no progress monitor is supplied. The change's own
            // compilation unit becomes the proposal's target, and 10 is passed as its relevance.
            CompilationUnitChange change = fix.createChange(null);
            CUCorrectionProposalCore corrProp = new CUCorrectionProposalCore(
                    EditorMessages.getString("add.unimplemented.methods.label"), //$NON-NLS-1$
                    change.getCompilationUnit(), change, 10);
            proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(corrProp, session));
        } catch (CoreException e) {
            // On failure the trace is printed and nothing is added, so the other problems'
            // proposals are unaffected.
            e.printStackTrace();
        }
    }

    /**
     * Each variant is built independently, so one of them can be skipped when its fix is null
     * while the other is still added.
     */
    private static void addUnusedMembersProposals(
            List<CorrectionProposal> proposals, IProblemLocation loc,
            IInvocationContext ctx, AstSession session) {
        addUnusedMemberProposal(proposals, loc, true, ctx, session);
        addUnusedMemberProposal(proposals, loc, false, ctx, session);
    }

    private static void addUnusedMemberProposal(
            List<CorrectionProposal> proposals, IProblemLocation loc,
            boolean removeAssignments, IInvocationContext ctx, AstSession session) {
        CompilationUnit astRoot = ctx.getASTRoot();
        UnusedCodeFixCore fix = UnusedCodeFixCore
                .createUnusedMemberFix(astRoot, loc, removeAssignments);
        if (fix == null)
            return;

        try {
            CompilationUnitChange change = fix.createChange(null);
            // The element name is pulled out of the change's name so that it can fill the
            // placeholder in the custom label.
            String name = EclipseUtils.extractElementName(change.getName());
            String customLabel;
            if (removeAssignments) {
                customLabel = EditorMessages.getString("remove.0.with.assignments", //$NON-NLS-1$
                        name);
            } else {
                customLabel = EditorMessages.getString("remove.0.keep.assignments", //$NON-NLS-1$
                        name);
            }

            // The proposal is still constructed with the change's name; setDisplayName then
            // replaces what is shown with the label chosen above.
            CUCorrectionProposalCore corrProp = new CUCorrectionProposalCore(
                    change.getName(), change.getCompilationUnit(), change, 10);
            corrProp.setDisplayName(customLabel);
            proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(corrProp, session));
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this one wraps the fix in a FixCorrectionProposalCore paired with
     * a cleanup. That cleanup has the unnecessary-cast removal option switched on, so the proposal
     * and its cleanup describe the same edit.
     */
    public static void addRemoveUnusedCastProposal(
            List<CorrectionProposal> proposals, IProblemLocation loc,
            IInvocationContext ctx, AstSession session) {
        UnusedCodeFixCore fix = UnusedCodeFixCore
                .createRemoveUnusedCastFix(ctx.getASTRoot(), loc);
        if (fix == null)
            return;
        Map<String, String> options = new Hashtable<>();
        options.put("cleanup.remove_unnecessary_casts", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        FixCorrectionProposalCore prop = new FixCorrectionProposalCore(fix,
                new UnnecessaryCodeCleanUpCore(options), 10, ctx);
        prop.setDisplayName(EditorMessages.getString("remove.cast.label")); //$NON-NLS-1$
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(prop, session));
    }

}
