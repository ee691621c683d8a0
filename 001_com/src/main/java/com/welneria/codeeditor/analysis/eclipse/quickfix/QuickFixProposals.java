/*
 * Builds the list of quick-assist and problem-correction proposals for a caret or selection in a
 * code snippet by driving Eclipse JDT refactorings and cleanups. collectProposals maps snippet
 * offsets to full-file offsets, parses the session's compilation unit into a fresh AST, and wraps
 * it with the range in one invocation context that every helper shares. Each add helper inspects
 * the covering node, returns quietly when its pattern does not match, and otherwise appends a JDT
 * proposal core wrapped in this package's CorrectionProposal together with the session. The
 * assists run only when no blocking error overlaps the covering node, while
 * QuickAssistProposals.addQuickFixes runs whenever a covering node exists.
 */
package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.analysis.EditContext;
import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.analysis.eclipse.EclipseUtils;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Dimension;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.LambdaExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.MethodReference;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.internal.core.manipulation.StubUtility;
import org.eclipse.jdt.internal.corext.dom.ASTNodeFactory;
import org.eclipse.jdt.internal.corext.dom.Bindings;
import org.eclipse.jdt.internal.corext.fix.ConvertLoopFixCore;
import org.eclipse.jdt.internal.corext.fix.IProposableFix;
import org.eclipse.jdt.internal.corext.fix.LambdaExpressionsFixCore;
import org.eclipse.jdt.internal.corext.fix.LinkedProposalModelCore;
import org.eclipse.jdt.internal.corext.refactoring.RefactoringAvailabilityTesterCore;
import org.eclipse.jdt.internal.corext.refactoring.code.ExtractTempRefactoring;
import org.eclipse.jdt.internal.corext.refactoring.code.InlineTempRefactoring;
import org.eclipse.jdt.internal.corext.refactoring.structure.ImportRemover;
import org.eclipse.jdt.internal.corext.refactoring.surround.SurroundWithTryCatchRefactoring;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.fix.LambdaExpressionsCleanUpCore;
import org.eclipse.jdt.internal.ui.text.correction.proposals.ASTRewriteRemoveImportsCorrectionProposalCore;
import org.eclipse.jdt.internal.ui.text.correction.proposals.FixCorrectionProposalCore;
import org.eclipse.jdt.internal.ui.text.correction.proposals.RefactoringCorrectionProposalCore;
import org.eclipse.jdt.internal.ui.text.correction.proposals.TypeChangeCorrectionProposalCore;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.jetbrains.annotations.Nullable;

/**
 * Collects correction proposals at a specific offset.
 */
public class QuickFixProposals {

    /**
     * Collects correction proposals for a problem at the given offset.
     * Works in full file coordinates internally.
     *
     * @param snippetOffset the offset in snippet coordinates where the cursor/problem is
     * @param selOffset     the selection start in snippet coordinates, or -1
     * @param selEndOffset  the selection end in snippet coordinates, or -1
     * @param locations     the problem locations at this offset (snippet coords)
     * @param session       the AST session
     * @return list of correction proposals
     */
    public static List<CorrectionProposal> collectProposals(
            int snippetOffset,
            int selOffset,
            int selEndOffset,
            List<ImportCandidate> locations,
            AstSession session) throws Exception {
        ICompilationUnit unit = session.getCompilationUnit();
        List<CorrectionProposal> proposals = new ArrayList<>();

        // A new AST is built on each call, so every node and binding the helpers inspect comes
        // from this one tree, which they reach through the invocation context.
        CompilationUnit astRoot = EclipseUtils.createAst(unit);
        CodeSnippet snippet = session.getSnippet();

        // Convert snippet offsets to full file coordinates
        EditContext context;
        // A selection is used only when both bounds are given; if either is -1 the request falls
        // back to an empty range at snippetOffset, so assists that need a selection, such as
        // surround with try/catch, add nothing.
        if (selEndOffset != -1 && selOffset != -1) {
            int fullSelStart = snippet.toFullOffset(selOffset);
            int fullSelEnd = snippet.toFullOffset(selEndOffset);
            context = EditContext.create(fullSelStart, fullSelEnd);
        } else {
            // With no selection the range is empty, so getSelectionLength is 0 in the helpers and
            // extract variable walks outward from the caret instead of using a fixed range.
            int fullOffset = snippet.toFullOffset(snippetOffset);
            int fullEnd = fullOffset;
            context = EditContext.create(fullOffset, fullEnd);
        }

        // The context uses full-file offsets to match astRoot, which covers the whole file rather
        // than just the snippet.
        IInvocationContext invocationContext = new CorrectionInvocationContext(unit, context.getOffset(),
                context.getLength(), astRoot);
        // Problem locations arrive in snippet coordinates and are converted through the same
        // snippet so they can be compared with AST node positions.
        List<IProblemLocation> problemLocations = EclipseUtils.toProblemLocations(locations, snippet);

        ASTNode coveringNode = invocationContext.getCoveringNode();
        boolean noErrorsAtLocation = hasNoBlockingErrors(coveringNode, problemLocations);

        // Without a covering node no proposal of either kind is collected and the list comes back
        // empty.
        if (coveringNode != null) {
            if (noErrorsAtLocation) {
                // Extract is tried twice, once replacing every occurrence and once only the chosen
                // one; proposals appear in the list in the order these calls run.
                addExtractTempProposals(true, proposals, invocationContext, session);
                addExtractTempProposals(false, proposals, invocationContext, session);
                addInlineTempProposal(proposals, invocationContext, session);
                addConvertToLambdaProposal(proposals, invocationContext, session);
                addConvertToAnonymousClassProposal(proposals, invocationContext, session);
                addVarTypeChangeProposal(proposals, invocationContext, session);
                addExplicitTypeChangeProposal(proposals, invocationContext, session);
                addConvertToStaticImportProposals(proposals, invocationContext, session);
                addConvertToEnhancedForProposals(proposals, invocationContext, session);
                addSurroundWithTryCatchProposal(proposals, invocationContext, session);
            }

            // Proposals for the reported problems are added even when an error blocks the assists
            // above.
            QuickAssistProposals.addQuickFixes(proposals, invocationContext, session);
        }

        return proposals;
    }

    /**
     * Returns false when an error overlaps the covering node's range and is either a non-JDT
     * marker or a JDT problem whose severity cannot be configured; configurable JDT problems and
     * non-errors never block. The overlap test is inclusive at both ends: for a node at 10 with
     * length 5, a problem at 15 with length 0 or one at 8 with length 2 counts, while one at 16
     * does not. A null list or null node yields true.
     */
    private static boolean hasNoBlockingErrors(ASTNode coveringNode, List<IProblemLocation> problems) {
        if (problems != null && coveringNode != null) {
            int selectionStart = coveringNode.getStartPosition();
            int selectionLength = coveringNode.getLength();
            for (IProblemLocation curr : problems) {
                int currOffset = curr.getOffset();
                if (currOffset <= selectionStart + selectionLength && currOffset + curr.getLength() >= selectionStart &&
                        curr.isError()) {
                    // JavaCore gives an option key only for problems whose severity is
                    // configurable; a null key means the severity is fixed, so the problem blocks.
                    if ("org.eclipse.jdt.core.problem".equals(curr.getMarkerType())) {
                        if (JavaCore.getOptionForConfigurableSeverity(curr.getProblemId()) == null) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds at most one extract-local-variable proposal per call. With an empty selection it walks
     * up through enclosing expressions and offers the first one that passes the refactoring's
     * initial checks; with a selection it tries exactly the selected range. For a caret on b in
     * foo(a + b), b is tried first, then a + b, then foo(a + b).
     */
    private static void addExtractTempProposals(boolean replaceAllOccurences, List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) throws CoreException {
        ICompilationUnit cu = context.getCompilationUnit();
        String extractTemplabel;
        if (replaceAllOccurences) {
            extractTemplabel = EditorMessages.getString("extract.variable.replace.all.label");
        } else {
            extractTemplabel = EditorMessages.getString("extract.variable.label");
        }
        // Relevance is 0 for a bare caret and 6 for a real selection.
        int relevance = context.getSelectionLength() == 0 ? 0 : 6;
        if (context.getSelectionLength() == 0) {
            ASTNode coveringNode = context.getCoveringNode();
            // The walk ends at the first non-expression node, such as a statement, in which case
            // nothing is added.
            while (coveringNode instanceof Expression) {
                // A parenthesized expression is never offered itself; the walk moves straight to
                // its parent.
                if (coveringNode instanceof ParenthesizedExpression) {
                    coveringNode = coveringNode.getParent();
                    continue;
                }
                int startPosition = coveringNode.getStartPosition();
                int length = coveringNode.getLength();
                ExtractTempRefactoring extractTempRefactoring = new ExtractTempRefactoring(context.getASTRoot(),
                        startPosition, length);
                if (extractTempRefactoring.checkInitialConditions(new NullProgressMonitor()).isOK()) {
                    addExtractTempProposal(proposals, session, extractTempRefactoring, extractTemplabel, cu,
                            relevance, replaceAllOccurences);
                    // Returning here keeps the innermost extractable expression and prevents one
                    // proposal per enclosing level.
                    return;
                }
                coveringNode = coveringNode.getParent();
            }
        } else {
            ExtractTempRefactoring extractTempRefactoring = new ExtractTempRefactoring(context.getASTRoot(),
                    context.getSelectionOffset(), context.getSelectionLength());
            if (extractTempRefactoring.checkInitialConditions(new NullProgressMonitor()).isOK()) {
                addExtractTempProposal(proposals, session, extractTempRefactoring, extractTemplabel, cu,
                        relevance, replaceAllOccurences);
            }
        }
    }

    /**
     * Configures the refactoring and wraps it in a proposal that shares its linked proposal model,
     * so linked positions recorded by the refactoring reach the proposal. Checking the result for
     * compile problems is turned off.
     */
    private static void addExtractTempProposal(List<CorrectionProposal> proposals, AstSession session,
            ExtractTempRefactoring extractTempRefactoring, String extractTemplabel,
            ICompilationUnit cu, int relevance, boolean replaceAllOccurences) {
        extractTempRefactoring.setReplaceAllOccurrences(true);
        LinkedProposalModelCore linkedProposalModel = new LinkedProposalModelCore();
        extractTempRefactoring.setLinkedProposalModel(linkedProposalModel);
        extractTempRefactoring.setCheckResultForCompileProblems(false);
        extractTempRefactoring.setReplaceAllOccurrences(replaceAllOccurences);
        RefactoringCorrectionProposalCore extractTempCorrectionProposalCore = new RefactoringCorrectionProposalCore(
                extractTemplabel, cu, extractTempRefactoring, relevance) {
            // The temporary's name is chosen only when the proposal initializes the refactoring,
            // using the refactoring's own guess.
            @Override
            protected void init(Refactoring refactoring) throws CoreException {
                ExtractTempRefactoring extractTempRefactoring = (ExtractTempRefactoring) refactoring;
                extractTempRefactoring.setTempName(extractTempRefactoring.guessTempName());
            }
        };
        extractTempCorrectionProposalCore.setLinkedProposalModel(linkedProposalModel);
        // The fully qualified name is needed because the imported CorrectionProposal from the
        // analysis package has the same simple name; every helper wraps its JDT core this way
        // together with the session.
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(
                extractTempCorrectionProposalCore, session));
    }

    /**
     * Offers inlining a local variable when the caret is on one of its names. Each check returns
     * without a proposal: the binding must be a non-parameter variable declared by a fragment of a
     * local declaration statement in this AST, JDT must report inlining as available, all
     * refactoring conditions must pass and at least one reference must exist. Relevance is 5; a
     * CoreException is printed and swallowed so later helpers still run.
     */
    private static void addInlineTempProposal(List<CorrectionProposal> proposals, IInvocationContext context,
            AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        if (coveringNode instanceof SimpleName) {
            SimpleName name = (SimpleName) coveringNode;
            IBinding binding = name.resolveBinding();
            try {
                if (!(binding instanceof IVariableBinding)) {
                    return;
                }
                IVariableBinding variableBinding = ((IVariableBinding) binding);
                // Parameters have no initializer to inline, so they are excluded.
                if (variableBinding.isParameter()) {
                    return;
                }
                ASTNode definingNode = context.getASTRoot().findDeclaringNode(variableBinding);
                if (!(definingNode instanceof VariableDeclarationFragment)) {
                    return;
                }
                // Fragments of fields, for-loop initializers and declaration expressions fail this
                // test; only statement-level locals are inlined.
                if ((definingNode.getLocationInParent() != VariableDeclarationStatement.FRAGMENTS_PROPERTY)) {
                    return;
                }
                // The Java model element is needed by the availability test that follows.
                if (!(binding.getJavaElement() instanceof ILocalVariable)) {
                    return;
                }
                ILocalVariable localVariable = (ILocalVariable) binding.getJavaElement();
                if (!RefactoringAvailabilityTesterCore.isInlineTempAvailable(localVariable)) {
                    return;
                }
                InlineTempRefactoring inlineTempRefactoring = new InlineTempRefactoring(
                        (VariableDeclaration) definingNode);
                if (!isInlineTempApplicable(inlineTempRefactoring)) {
                    return;
                }
                // A variable that is never read has no place to inline into, so no proposal is
                // made.
                if (inlineTempRefactoring.getReferences().length <= 0) {
                    return;
                }
                String label = EditorMessages.getString("inline.local.variable.label");
                RefactoringCorrectionProposalCore inlineTempProposal = new RefactoringCorrectionProposalCore(
                        label, context.getCompilationUnit(), inlineTempRefactoring, 5);
                proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(
                        inlineTempProposal, session));
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the full condition check; any exception, not only CoreException, counts as not
     * applicable.
     */
    private static boolean isInlineTempApplicable(InlineTempRefactoring inlineTempRefactoring) {
        try {
            return inlineTempRefactoring.checkAllConditions(new NullProgressMonitor()).isOK();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Offers converting the anonymous class creation around the caret into a lambda. JDT decides
     * whether the creation qualifies and returns null otherwise. The cleanup options select the
     * lambda direction, and the proposal gets relevance 6.
     */
    private static void addConvertToLambdaProposal(List<CorrectionProposal> proposals, IInvocationContext context,
            AstSession session) {
        ClassInstanceCreation cic = findEnclosingInstanceCreation(context.getCoveringNode());
        if (cic == null) {
            return;
        }
        IProposableFix fix = LambdaExpressionsFixCore.createConvertToLambdaFix(cic);
        if (fix == null) {
            return;
        }
        Map<String, String> options = new HashMap<>();
        // These keys turn on functional-interface conversion toward lambdas; the anonymous-class
        // helper sets use_anonymous_class_creation instead.
        options.put("cleanup.convert_functional_interfaces", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        options.put("cleanup.use_lambda", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        LambdaExpressionsCleanUpCore cleanUp = new LambdaExpressionsCleanUpCore(
                options);
        FixCorrectionProposalCore proposal = new FixCorrectionProposalCore(fix, cleanUp,
                6, context);
        proposal.setDisplayName(
                EditorMessages.getString("convert.to.lambda.label")); //$NON-NLS-1$
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(proposal,
                session));
    }

    /**
     * Climbs from the caret to the anonymous class creation being edited, passing over names,
     * types and dimensions, over a node whose parent is a method declaration, and over a member of
     * an anonymous class body. For a caret on run in new Runnable() { public void run() {} }, the
     * name climbs to the method declaration, that climbs to the anonymous class declaration, which
     * sits in the creation's anonymous-class slot, so the creation is returned. Any other stopping
     * point gives null.
     */
    private static ClassInstanceCreation findEnclosingInstanceCreation(ASTNode node) {
        while (node instanceof Name || node instanceof Type || node instanceof Dimension ||
                node.getParent() instanceof MethodDeclaration ||
                node.getLocationInParent() == AnonymousClassDeclaration.BODY_DECLARATIONS_PROPERTY) {
            node = node.getParent();
        }
        if (node instanceof ClassInstanceCreation) {
            return (ClassInstanceCreation) node;
        }
        if (node.getLocationInParent() == ClassInstanceCreation.ANONYMOUS_CLASS_DECLARATION_PROPERTY) {
            return (ClassInstanceCreation) node.getParent();
        }
        return null;
    }

    /**
     * Offers the reverse conversion when the caret is on a lambda expression itself or directly on
     * its body, whether an expression or a block; nodes deeper inside the body give nothing.
     * Relevance is 2, below the lambda direction's 6.
     */
    private static void addConvertToAnonymousClassProposal(List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) {
        ASTNode identifyingNode = context.getCoveringNode();
        LambdaExpression lambdaExpression;
        if (identifyingNode instanceof LambdaExpression) {
            lambdaExpression = (LambdaExpression) identifyingNode;
        } else if (identifyingNode.getLocationInParent() == LambdaExpression.BODY_PROPERTY) {
            lambdaExpression = (LambdaExpression) identifyingNode.getParent();
        } else {
            return;
        }
        // JDT returns null when the lambda cannot be turned into an anonymous class.
        IProposableFix fix = LambdaExpressionsFixCore.createConvertToAnonymousClassCreationsFix(lambdaExpression);
        if (fix == null) {
            return;
        }
        Map<String, String> options = new HashMap<>();
        options.put("cleanup.convert_functional_interfaces", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        options.put("cleanup.use_anonymous_class_creation", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        LambdaExpressionsCleanUpCore cleanUp = new LambdaExpressionsCleanUpCore(
                options);
        FixCorrectionProposalCore proposal = new FixCorrectionProposalCore(fix, cleanUp,
                2, context);
        proposal.setDisplayName(
                EditorMessages.getString("convert.to.anonymous.label")); //$NON-NLS-1$
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(proposal,
                session));
    }

    /**
     * Offers replacing var with the inferred explicit type. Types that cannot be written in
     * source, namely anonymous, intersection and wildcard types, are skipped, and the
     * declaration's written type must be var. Relevance is 8.
     */
    private static void addVarTypeChangeProposal(List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) {
        visitLocalVariable(context, (binding, node) -> {
            ITypeBinding typeBinding = binding.getType();
            if (typeBinding == null || typeBinding.isAnonymous() || typeBinding.isIntersectionType() ||
                    typeBinding.isWildcardType()) {
                return;
            }
            Type type = getDeclaredType(node);
            if (type != null && type.isVar()) {
                TypeChangeCorrectionProposalCore proposalCore = new TypeChangeCorrectionProposalCore(
                        context.getCompilationUnit(), binding, context.getASTRoot(), typeBinding, false,
                        8);
                addTypeChangeProposal(proposals, proposalCore, session);
            }
        });
    }

    /**
     * Offers the opposite change, replacing an explicit type with var, only when the type inferred
     * from the initializer equals the declared type. For String s = "a" both are String and the
     * proposal is made; for List<String> xs = new ArrayList<>() the initializer type is
     * ArrayList<String>, so nothing is offered because the variable's type would change.
     */
    private static void addExplicitTypeChangeProposal(List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) {
        visitLocalVariable(context, (binding, node) -> {
            Type type = null;
            Expression initializer = null;
            ITypeBinding newType = null;
            ITypeBinding typeBinding = binding.getType();
            if (typeBinding == null) {
                return;
            }
            if (node instanceof SingleVariableDeclaration) {
                SingleVariableDeclaration declaration = (SingleVariableDeclaration) node;
                type = declaration.getType();
                initializer = declaration.getInitializer();
                if (initializer != null) {
                    newType = initializer.resolveTypeBinding();
                } else if (declaration.getParent() instanceof EnhancedForStatement) {
                    EnhancedForStatement forStatement = (EnhancedForStatement) declaration.getParent();
                    initializer = forStatement.getExpression();
                    if (initializer != null) {
                        ITypeBinding expressionType = initializer.resolveTypeBinding();
                        if (expressionType != null) {
                            if (expressionType.isArray()) {
                                newType = expressionType.getElementType();
                            } else {
                                ITypeBinding iterableType = Bindings.findTypeInHierarchy(
                                        expressionType, "java.lang.Iterable");
                                if (iterableType != null) {
                                    ITypeBinding[] typeArguments = iterableType.getTypeArguments();
                                    if (typeArguments.length == 1) {
                                        // The type argument is normalized for use in a declaration
                                        // before it is compared with the declared type.
                                        newType = Bindings.normalizeForDeclarationUse(typeArguments[0], context
                                                .getASTRoot().getAST());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (node instanceof VariableDeclarationFragment) {
                ASTNode variableDecl = node.getParent();
                VariableDeclarationFragment declaration = (VariableDeclarationFragment) node;
                initializer = declaration.getInitializer();
                if (initializer != null) {
                    newType = initializer.resolveTypeBinding();
                }
                if (variableDecl instanceof VariableDeclarationStatement) {
                    type = ((VariableDeclarationStatement) variableDecl).getType();
                } else if (variableDecl instanceof VariableDeclarationExpression) {
                    VariableDeclarationExpression expression = (VariableDeclarationExpression) variableDecl;
                    // var cannot appear in a declaration with several declarators, so expressions
                    // such as int i = 0, j = 0 in a for header are left alone.
                    if (expression.fragments().size() > 1) {
                        return;
                    }
                    type = expression.getType();
                }
            }
            if (type == null || type.isVar()) {
                return;
            }
            // Array initializers, lambdas and method references need the declared type as their
            // target type, so replacing it with var would not compile.
            if (initializer != null &&
                    (initializer instanceof ArrayInitializer ||
                            initializer instanceof LambdaExpression ||
                            initializer instanceof MethodReference)) {
                return;
            }
            if (newType == null || !newType.isEqualTo(typeBinding)) {
                return;
            }
            TypeChangeCorrectionProposalCore core = new TypeChangeCorrectionProposalCore(
                    context.getCompilationUnit(), binding, context.getASTRoot(), typeBinding,
                    8);
            addTypeChangeProposal(proposals, core, session);
        });
    }

    /**
     * Relabels the proposal from the variable and type names parsed out of the JDT-generated name;
     * if parsing yields null the proposal is dropped rather than shown with JDT's label.
     */
    private static void addTypeChangeProposal(List<CorrectionProposal> proposals,
            TypeChangeCorrectionProposalCore core, AstSession session) {
        EclipseUtils.TypeChangeInfo typeChangeInfo = EclipseUtils.parseTypeChangeName(core.getName());
        if (typeChangeInfo != null) {
            String label = EditorMessages.getString(
                    "change.type.of.0.to.1.label", typeChangeInfo.getVariableName(), typeChangeInfo.getTypeName());
            core.setDisplayName(label);
            proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(core,
                    session));
        }
    }

    /**
     * Callback given a local variable's binding and the AST node that declares it.
     */
    @FunctionalInterface
    private interface BindingNodeAction {
        void execute(IVariableBinding binding, ASTNode node);
    }

    /**
     * Returns the type written for a single variable declaration, or for the statement or
     * expression that owns a fragment; a field's fragment and any other node give null.
     */
    @Nullable
    private static Type getDeclaredType(ASTNode node) {
        if (node instanceof SingleVariableDeclaration) {
            return ((SingleVariableDeclaration) node).getType();
        }
        if (node instanceof VariableDeclarationFragment) {
            ASTNode decl = node.getParent();
            if (decl instanceof VariableDeclarationStatement) {
                return ((VariableDeclarationStatement) decl).getType();
            } else if (decl instanceof VariableDeclarationExpression) {
                return ((VariableDeclarationExpression) decl).getType();
            }
        }
        return null;
    }

    /**
     * Shared entry for the two type-change helpers. It does nothing unless the AST belongs to a
     * Java element whose project is at Java 10 or higher, the level that introduced var, and the
     * caret resolves to a local variable whose declaring node lies in this AST.
     */
    private static void visitLocalVariable(IInvocationContext context, BindingNodeAction action) {
        ASTNode coveringNode = context.getCoveringNode();
        CompilationUnit astRoot = context.getASTRoot();
        IJavaElement javaElement = astRoot.getJavaElement();
        if (javaElement == null) {
            return;
        }
        IJavaProject javaProject = javaElement.getJavaProject();
        if (javaProject == null) {
            return;
        }
        if (!JavaModelUtil.is10OrHigher(javaProject)) {
            return;
        }
        SimpleName fragmentName = getFragmentName(coveringNode);
        if (fragmentName == null) {
            return;
        }
        IBinding binding = fragmentName.resolveBinding();
        if (binding instanceof IVariableBinding) {
            IVariableBinding variableBinding = (IVariableBinding) binding;
            // Fields are excluded since var cannot declare a field; parameters are excluded as
            // well.
            if (variableBinding.isField() || variableBinding.isParameter()) {
                return;
            }
            // A variable declared in another compilation unit has no declaring node in this AST,
            // so nothing is done.
            ASTNode node = astRoot.findDeclaringNode(variableBinding);
            if (node == null) {
                return;
            }
            action.execute(variableBinding, node);
        }
    }

    /**
     * Maps the caret's name to the variable it concerns. A declaring name is used directly; a name
     * inside a type, as on String in String s = x, climbs to the declaration statement and yields
     * the first fragment's name, s. Any other name is returned as is, so a reference resolves to
     * the variable it reads. Nodes that are not simple names give null.
     */
    private static SimpleName getFragmentName(ASTNode node) {
        if (node instanceof SimpleName) {
            SimpleName name = (SimpleName) node;
            if (name.isDeclaration()) {
                return name;
            }
            while (node instanceof Name || node instanceof Type) {
                node = node.getParent();
            }
            if (node instanceof VariableDeclarationStatement) {
                List<VariableDeclarationFragment> fragments = getFragments((VariableDeclarationStatement) node);
                if (!fragments.isEmpty()) {
                    // With several fragments only the first is chosen, so in int a = 1, b = 2 a
                    // caret on int concerns a.
                    return fragments.getFirst().getName();
                }
            }
            return name;
        }
        return null;
    }

    /**
     * Narrows the raw fragments list to its element type in one place so the unchecked warning is
     * suppressed once.
     */
    private static List<VariableDeclarationFragment> getFragments(VariableDeclarationStatement node) {
        @SuppressWarnings("unchecked")
        List<VariableDeclarationFragment> fragments = node.fragments();
        return fragments;
    }

    /**
     * Offers converting a qualified static member access into a static import, both for this
     * occurrence and for every textually equal one in the file. The caret must be on the member
     * name of a qualified call such as Math.max(a, b) or a qualified field such as
     * Integer.MAX_VALUE, not on the qualifier and not inside an import declaration. Two proposals
     * with relevance 5 are added, each with its own rewrite and import remover.
     */
    private static void addConvertToStaticImportProposals(List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        if (coveringNode instanceof SimpleName) {
            SimpleName simpleName = (SimpleName) coveringNode;
            ITypeBinding fieldHolder;
            IBinding fieldBinding;
            if (simpleName.getParent() instanceof MethodInvocation) {
                MethodInvocation containingMethodInvocation = (MethodInvocation) simpleName.getParent();
                Expression expression = containingMethodInvocation.getExpression();
                // An unqualified call has no qualifier to strip, and a caret that is itself the
                // qualifier is rejected.
                if (expression == null || expression.equals(simpleName)) {
                    return;
                }
                fieldBinding = containingMethodInvocation.resolveMethodBinding();
                if (fieldBinding == null) {
                    return;
                }
                fieldHolder = ((IMethodBinding) fieldBinding).getDeclaringClass();
            } else if (simpleName.getParent() instanceof QualifiedName) {
                QualifiedName qualifiedName = (QualifiedName) simpleName.getParent();
                if (simpleName.equals(qualifiedName.getQualifier())) {
                    return;
                }
                if (qualifiedName.getParent() instanceof ImportDeclaration) {
                    return;
                }
                fieldBinding = qualifiedName.resolveBinding();
                if (!(fieldBinding instanceof IVariableBinding)) {
                    return;
                }
                fieldHolder = ((IVariableBinding) fieldBinding).getDeclaringClass();
            } else {
                return;
            }
            // Only static members can be imported statically.
            if (!Modifier.isStatic(fieldBinding.getModifiers())) {
                return;
            }
            // Code inside the declaring type or one of its subtypes can already name the member
            // unqualified, so no import is added there. Otherwise an import is needed, and a
            // private declaring type ends the search without a proposal.
            boolean needImport = false;
            if (!isEnclosedBySubtype(simpleName, fieldHolder)) {
                if (Modifier.isPrivate(fieldHolder.getModifiers())) {
                    return;
                }
                needImport = true;
            }
            try {
                ImportRewrite importRewrite = StubUtility.createImportRewrite(context.getCompilationUnit(), true);
                ASTRewrite rewrite = ASTRewrite.create(coveringNode.getAST());
                ASTRewrite replaceAllRewrite = ASTRewrite.create(coveringNode.getAST());
                // Each remover records the nodes its own rewrite deletes so imports left unused by
                // that proposal can be dropped; the two proposals delete different sets of nodes
                // and so need separate removers.
                ImportRemover importRemover = new ImportRemover(context.getCompilationUnit().getJavaProject(),
                        context.getASTRoot());
                ImportRemover replaceAllImportRemover = new ImportRemover(
                        context.getCompilationUnit().getJavaProject(), context.getASTRoot());
                QualifiedName qualifiedName = null;
                MethodInvocation methodInvocation = null;
                if (simpleName.getParent() instanceof MethodInvocation) {
                    methodInvocation = (MethodInvocation) simpleName.getParent();
                    // Explicit type arguments go with the qualifier because Java allows them on a
                    // call only after a qualifier, so Collections.<String>emptyList() becomes
                    // emptyList().
                    rewrite.remove(methodInvocation.getExpression(), null);
                    importRemover.registerRemovedNode(methodInvocation.getExpression());
                    replaceAllImportRemover.registerRemovedNode(methodInvocation.getExpression());
                    @SuppressWarnings("unchecked")
                    List<Type> typeArguments = methodInvocation.typeArguments();
                    typeArguments.forEach(type -> {
                        rewrite.remove(type, null);
                        importRemover.registerRemovedNode(type);
                        replaceAllImportRemover.registerRemovedNode(type);
                    });
                } else {
                    if (simpleName.getParent() instanceof QualifiedName) {
                        qualifiedName = (QualifiedName) simpleName.getParent();
                        // The qualified name is replaced by a new simple name built from the
                        // member's identifier.
                        rewrite.replace(qualifiedName,
                                ASTNodeFactory.newName(
                                        coveringNode.getAST(), simpleName.getFullyQualifiedName()),
                                null);
                        importRemover.registerRemovedNode(qualifiedName);
                        replaceAllImportRemover.registerRemovedNode(qualifiedName);
                    } else {
                        return;
                    }
                }
                final MethodInvocation finalMethodInvocation = methodInvocation;
                // Scans the whole compilation unit for calls whose qualifier has the same written
                // text and whose method identifier matches the selected call, the selected call
                // included. Matching is by text, so Math.max and java.lang.Math.max are kept apart
                // while overloads with the same name all match. For a field selection
                // finalMethodInvocation is null and this pass changes nothing.
                simpleName.getRoot().accept(new ASTVisitor() {
                    @Override
                    public boolean visit(MethodInvocation node) {
                        Expression expression = node.getExpression();
                        if (expression == null) {
                            return super.visit(node);
                        }
                        if (!(expression instanceof Name)) {
                            return super.visit(node);
                        }
                        String containingType = ((Name) expression).getFullyQualifiedName();
                        if (finalMethodInvocation != null && finalMethodInvocation.getExpression() instanceof Name) {
                            Name nameExpression = (Name) finalMethodInvocation.getExpression();
                            if (nameExpression.getFullyQualifiedName().equals(containingType)
                                    && finalMethodInvocation.getName().getIdentifier().equals(node.getName().getIdentifier())) {
                                @SuppressWarnings("unchecked")
                                List<Type> typeArguments = node.typeArguments();
                                typeArguments.forEach(type -> {
                                    replaceAllRewrite.remove(type, null);
                                    replaceAllImportRemover.registerRemovedNode(type);
                                });
                                replaceAllRewrite.remove(expression, null);
                                replaceAllImportRemover.registerRemovedNode(expression);
                            }
                        }
                        return super.visit(node);
                    }
                });
                final QualifiedName finalQualifiedName = qualifiedName;
                // Field counterpart: every qualified name with the same full text as the selected
                // one becomes the simple name in the replace-all rewrite; for a method selection
                // finalQualifiedName is null and nothing matches.
                simpleName.getRoot().accept(new ASTVisitor() {
                    @Override
                    public boolean visit(QualifiedName node) {
                        if (finalQualifiedName == null) {
                            return super.visit(node);
                        }
                        if (node.getFullyQualifiedName().equals(finalQualifiedName.getFullyQualifiedName())) {
                            replaceAllRewrite.replace(node,
                                    ASTNodeFactory.newName(
                                            coveringNode.getAST(), simpleName.getFullyQualifiedName()),
                                    null);
                            replaceAllImportRemover.registerRemovedNode(node);
                        }
                        return super.visit(node);
                    }
                });
                // The import is added only when the access lies outside the declaring type and its
                // subtypes.
                if (needImport) {
                    importRewrite.addStaticImport(fieldBinding);
                }
                ASTRewriteRemoveImportsCorrectionProposalCore importProposalCore = new ASTRewriteRemoveImportsCorrectionProposalCore(
                        EditorMessages.getString("convert.to.static.import.label"),
                        context.getCompilationUnit(), rewrite, 5);
                importProposalCore.setImportRewrite(importRewrite);
                importProposalCore.setImportRemover(importRemover);
                proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(
                        importProposalCore, session));
                ASTRewriteRemoveImportsCorrectionProposalCore replaceAllImportProposal = new ASTRewriteRemoveImportsCorrectionProposalCore(
                        EditorMessages.getString("convert.to.static.import.replace.all.label"),
                        context.getCompilationUnit(), replaceAllRewrite, 5);
                replaceAllImportProposal.setImportRewrite(importRewrite);
                replaceAllImportProposal.setImportRemover(replaceAllImportRemover);
                proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(
                        replaceAllImportProposal, session));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JavaModelException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every ancestor and returns true at the first named type declaration or anonymous class
     * whose binding is subtype-compatible with typeBinding. The declaring type itself qualifies,
     * so Foo.bar() written inside class Foo needs no import. Unresolved bindings are skipped.
     */
    private static boolean isEnclosedBySubtype(ASTNode node, ITypeBinding typeBinding) {
        ASTNode parent = node.getParent();
        while (parent != null) {
            if (parent instanceof AbstractTypeDeclaration) {
                AbstractTypeDeclaration parentType = (AbstractTypeDeclaration) parent;
                ITypeBinding parentTypeBinding = parentType.resolveBinding();
                if (parentTypeBinding != null &&
                        parentTypeBinding.isSubTypeCompatible(typeBinding)) {
                    return true;
                }
            } else if (parent instanceof AnonymousClassDeclaration) {
                AnonymousClassDeclaration anonymousClassDeclaration = (AnonymousClassDeclaration) parent;
                ITypeBinding anonymousBinding = anonymousClassDeclaration.resolveBinding();
                if (anonymousBinding != null &&
                        anonymousBinding.isSubTypeCompatible(typeBinding)) {
                    return true;
                }
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * Offers converting a for loop into an enhanced for. Both JDT forms are tried, an index-based
     * loop and an iterator loop, and each one JDT accepts adds its own proposal under the same
     * label.
     */
    private static void addConvertToEnhancedForProposals(List<CorrectionProposal> proposals, IInvocationContext context,
            AstSession session) {
        ForStatement forStatement = findForStatement(context.getCoveringNode());
        if (forStatement == null) {
            return;
        }
        IProposableFix fix = ConvertLoopFixCore.createConvertForLoopToEnhancedFix(context.getASTRoot(),
                forStatement);
        addEnhancedForLoopProposal(fix, proposals, context, session);
        // The same statement is tested as an iterator loop; a null result is ignored by
        // addEnhancedForLoopProposal.
        fix = ConvertLoopFixCore.createConvertIterableLoopToEnhancedFix(context.getASTRoot(), forStatement);
        addEnhancedForLoopProposal(fix, proposals, context, session);
    }

    /**
     * A null argument means JDT found the loop unsuitable and nothing is added; otherwise the
     * proposal gets relevance 1 and no cleanup.
     */
    private static void addEnhancedForLoopProposal(IProposableFix fix, List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) {
        if (fix == null) {
            return;
        }
        FixCorrectionProposalCore proposal = new FixCorrectionProposalCore(fix, null,
                1, context);
        proposal.setDisplayName(EditorMessages.getString("convert.to.enhanced.for.loop.label"));
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(proposal, session));
    }

    /**
     * Finds the loop only when the caret is on the for statement itself or within its
     * initializers, condition or updaters; a caret in the body gives null.
     */
    private static ForStatement findForStatement(ASTNode node) {
        return findAncestorOfType(node, ForStatement.class, ForStatement.INITIALIZERS_PROPERTY,
                ForStatement.EXPRESSION_PROPERTY, ForStatement.UPDATERS_PROPERTY);
    }

    /**
     * Returns node itself if it has the requested type; otherwise climbs to the first ancestor of
     * that type and returns it only when the child on the path sits in one of nodeLocations. For a
     * caret on i in for (int i = 0; i < n; i++), the path reaches i < n in the expression slot, so
     * the loop is returned. The search stops at the first matching ancestor, so a caret in an
     * inner loop's body gives null even inside an outer loop's header range.
     */
    private static <T extends ASTNode> T findAncestorOfType(ASTNode node, Class<T> nodeType,
            StructuralPropertyDescriptor... nodeLocations) {
        if (nodeType.isInstance(node)) {
            return nodeType.cast(node);
        }
        while (node != null) {
            ASTNode parent = node.getParent();
            if (nodeType.isInstance(parent)) {
                StructuralPropertyDescriptor nodeLocation = node.getLocationInParent();
                for (StructuralPropertyDescriptor allowedLocation : nodeLocations) {
                    if (nodeLocation == allowedLocation) {
                        return nodeType.cast(parent);
                    }
                }
                return null;
            }
            node = parent;
        }
        return null;
    }

    /**
     * Offers wrapping the selection in try/catch. It needs a non-empty selection and climbs from
     * the covered node to the nearest statement, declaration expression, lambda body or method
     * reference. The range starts at that node and is stretched to the selection end when the
     * selection runs past it. Relevance is 6, and a CoreException is printed and swallowed.
     */
    private static void addSurroundWithTryCatchProposal(List<CorrectionProposal> proposals,
            IInvocationContext context, AstSession session) {
        if (context.getSelectionLength() <= 0) {
            return;
        }
        ICompilationUnit cu = context.getCompilationUnit();
        CompilationUnit astRoot = context.getASTRoot();
        ASTNode coveredNode = context.getCoveredNode();
        if (coveredNode == null) {
            return;
        }
        while (coveredNode != null &&
                !(coveredNode instanceof Statement) &&
                !(coveredNode instanceof VariableDeclarationExpression) &&
                coveredNode.getLocationInParent() != LambdaExpression.BODY_PROPERTY &&
                !(coveredNode instanceof MethodReference)) {
            coveredNode = coveredNode.getParent();
        }
        if (coveredNode == null) {
            return;
        }
        int startPosition = coveredNode.getStartPosition();
        int length = coveredNode.getLength();
        // For a node at 100 with length 20 and a selection from 100 to 130, the length becomes 30;
        // a selection ending inside the node keeps the node's length.
        int selectionEnd = context.getSelectionOffset() + context.getSelectionLength();
        if (selectionEnd > startPosition + length) {
            length = selectionEnd - startPosition;
        }
        try {
            SurroundWithTryCatchRefactoring refactoring = SurroundWithTryCatchRefactoring.create(cu,
                    startPosition, length);
            // Only the basic activation check runs here; the refactoring's linked proposal model
            // is then handed to the proposal.
            if (refactoring.checkActivationBasics(astRoot).isOK()) {
                refactoring.setLeaveDirty(true);
                RefactoringCorrectionProposalCore proposal = new RefactoringCorrectionProposalCore(
                        EditorMessages.getString("surround.with.try.catch.label"), cu, refactoring,
                        6);
                proposal.setLinkedProposalModel(refactoring.getLinkedProposalModel());
                proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(
                        proposal, session));
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
}
