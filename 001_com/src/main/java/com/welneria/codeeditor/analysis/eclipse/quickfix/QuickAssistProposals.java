/*
 * Collects quick-assist proposals for the current selection. Each helper asks one JDT fix core
 * whether it applies at the context's node, builds a ChangeCorrectionProposalCore from the fix's
 * change with a relevance value and a localized display name, and wraps it in a CorrectionProposal
 * bound to the session. The helpers share only the proposal list, and each appends at most one
 * entry, in the fixed order set by addQuickFixes. A helper adds nothing when its fix does not
 * apply or when creating the change throws a CoreException.
 */
package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchExpression;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.manipulation.ChangeCorrectionProposalCore;
import org.eclipse.jdt.core.refactoring.CompilationUnitChange;
import org.eclipse.jdt.internal.corext.fix.AddInferredLambdaParameterTypesFixCore;
import org.eclipse.jdt.internal.corext.fix.AddVarLambdaParameterTypesFixCore;
import org.eclipse.jdt.internal.corext.fix.ChangeLambdaBodyToBlockFixCore;
import org.eclipse.jdt.internal.corext.fix.ChangeLambdaBodyToExpressionFixCore;
import org.eclipse.jdt.internal.corext.fix.ConvertLambdaToMethodReferenceFixCore;
import org.eclipse.jdt.internal.corext.fix.ConvertToMessageFormatFixCore;
import org.eclipse.jdt.internal.corext.fix.ConvertToStringBufferFixCore;
import org.eclipse.jdt.internal.corext.fix.ConvertToStringFormatFixCore;
import org.eclipse.jdt.internal.corext.fix.IProposableFix;
import org.eclipse.jdt.internal.corext.fix.InvertEqualsExpressionFixCore;
import org.eclipse.jdt.internal.corext.fix.JoinVariableFixCore;
import org.eclipse.jdt.internal.corext.fix.RemoveVarOrInferredLambdaParameterTypesFixCore;
import org.eclipse.jdt.internal.corext.fix.SplitVariableFixCore;
import org.eclipse.jdt.internal.corext.fix.StringConcatToTextBlockFixCore;
import org.eclipse.jdt.internal.corext.fix.SwitchExpressionsFixCore;
import org.eclipse.jdt.internal.ui.text.correction.QuickAssistProcessorUtil;
import org.eclipse.jdt.ui.text.java.IInvocationContext;

class QuickAssistProposals {
    /**
     * The call order here is the order in which the proposals appear in the list.
     */
    public static void addQuickFixes(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context, AstSession session) {
        addLambdaParamTypesFix(proposals, context, session);
        addVarLambdaParamTypesFix(proposals, context, session);
        changeLambdaBodyToBlockFix(proposals, context, session);
        changeLambdaBodyToExpressionFix(proposals, context, session);
        removeLambdaParamTypesFix(proposals, context, session);
        convertToMethodReferenceFix(proposals, context, session);
        convertToMessageFormatFix(proposals, context, session);
        convertToStringBufferFix(proposals, context, session);
        convertToStringFormatFix(proposals, context, session);
        convertToTextBlockFix(proposals, context, session);
        convertToSwitchExpressionFix(proposals, context, session);
        joinVariableFix(proposals, context, session);
        splitVariableFix(proposals, context, session);
        invertEqualsFix(proposals, context, session);
    }

    /**
     * Offers explicit types for implicitly typed lambda parameters, with relevance 1.
     */
    private static void addLambdaParamTypesFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                               AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        AddInferredLambdaParameterTypesFixCore fixCore = AddInferredLambdaParameterTypesFixCore
                .createAddInferredLambdaParameterTypesFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                // The same fix core gets one of two labels, depending on whether its own display
                // string contains "var".
                proposal.setDisplayName(fixCore.getDisplayString().contains("var")
                        ? EditorMessages.getString("replace.var.with.lambda.param.type.label") : EditorMessages.getString("add.inferred.lambda.params.labels"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers var for lambda parameter types, with relevance 6, the highest value used in this
     * class.
     */
    private static void addVarLambdaParamTypesFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                  AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        AddVarLambdaParameterTypesFixCore fixCore = AddVarLambdaParameterTypesFixCore
                .createAddVarLambdaParameterTypesFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 6);
                // The check is case-insensitive, so any display string containing "replace" gets
                // the replace label and every other string gets the add label.
                proposal.setDisplayName(fixCore.getDisplayString().toLowerCase().contains("replace")
                        ? EditorMessages.getString("replace.lambda.param.type.with.var.label")
                        : EditorMessages.getString("add.var.lambda.param.type.labels"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers to turn an expression lambda body into a block, with relevance 1.
     */
    private static void changeLambdaBodyToBlockFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                   AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        ChangeLambdaBodyToBlockFixCore fixCore = ChangeLambdaBodyToBlockFixCore
                .createChangeLambdaBodyToBlockFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("change.body.to.block.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers to turn a block lambda body into an expression, with relevance 1.
     */
    private static void changeLambdaBodyToExpressionFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                        AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        ChangeLambdaBodyToExpressionFixCore fixCore = ChangeLambdaBodyToExpressionFixCore
                .createChangeLambdaBodyToBlockFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("change.body.to.expression.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers to remove var or explicit lambda parameter types, with relevance 1.
     */
    private static void removeLambdaParamTypesFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                  AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        RemoveVarOrInferredLambdaParameterTypesFixCore fixCore = RemoveVarOrInferredLambdaParameterTypesFixCore
                .createRemoveVarOrInferredLambdaParameterTypesFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("remove.lambda.param.types.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers to replace a lambda with a method reference, with relevance 1.
     */
    private static void convertToMethodReferenceFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                    AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        ConvertLambdaToMethodReferenceFixCore fixCore = ConvertLambdaToMethodReferenceFixCore
                .createConvertLambdaToMethodReferenceFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("convert.to.method.reference.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers MessageFormat for a string concatenation, with relevance 0, so it ranks below most
     * other proposals.
     */
    private static void convertToMessageFormatFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                  AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        ConvertToMessageFormatFixCore fixCore = ConvertToMessageFormatFixCore
                .createConvertToMessageFormatFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 0);
                proposal.setDisplayName(EditorMessages.getString("use.message.format.for.concat.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers a builder in place of string concatenation, with relevance 1.
     */
    private static void convertToStringBufferFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                 AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        ConvertToStringBufferFixCore fixCore = ConvertToStringBufferFixCore
                .createConvertToStringBufferFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("use.string.builder.for.concat.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers String.format for a concatenation, with relevance 0.
     */
    private static void convertToStringFormatFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                                 AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        ConvertToStringFormatFixCore fixCore = ConvertToStringFormatFixCore
                .createConvertToStringFormatFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 0);
                proposal.setDisplayName(EditorMessages.getString("use.string.format.for.concat.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Unlike the other helpers, this one starts from findFixNode rather than the raw covering
     * node, and the fix is built from that node alone. Its relevance is 5.
     */
    private static void convertToTextBlockFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context, AstSession session) {
        ASTNode node = findFixNode(context);
        if (node == null) return;
        IProposableFix fix = StringConcatToTextBlockFixCore.createStringConcatToTextBlockFix(node);
        if (fix == null) return;
        try {
            CompilationUnitChange change = fix.createChange(null);
            ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(fix.getDisplayString(), change, 5);
            proposal.setDisplayName(EditorMessages.getString("convert.string.concat.to.text.block.label"));
            proposals.add(new CorrectionProposal(proposal, session));
        } catch (CoreException ignore) {
        }
    }

    /**
     * Widens the covering node by at most one level to a node the text-block fix can work on. For
     * example, if the cursor is on a string literal inside a concatenation, the covering node is
     * the literal, its parent is an InfixExpression, and the parent is returned. When neither the
     * node nor its parent is one of the four kinds, the covering node is returned unchanged.
     */
    private static ASTNode findFixNode(IInvocationContext context) {
        ASTNode node = context.getCoveringNode();
        if ((node instanceof Assignment)
                || (node instanceof VariableDeclarationFragment)
                || (node instanceof FieldDeclaration)
                || (node instanceof InfixExpression)) {
            return node;
        } else if (node.getParent() instanceof Assignment
                || node.getParent() instanceof VariableDeclarationFragment
                || node.getParent() instanceof FieldDeclaration
                || node.getParent() instanceof InfixExpression) {
            return node.getParent();
        }
        return node;
    }

    /**
     * Finds the switch statement under the selection and offers to convert it to a switch
     * expression, with relevance 2. Any node other than a SwitchStatement ends with no proposal.
     */
    private static void convertToSwitchExpressionFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context, AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        if (!(coveringNode instanceof Block)) {
            // Climbs out of case labels and switch expressions, so a cursor on a case label
            // reaches the enclosing switch statement.
            while (coveringNode instanceof SwitchCase || coveringNode instanceof SwitchExpression) {
                coveringNode = coveringNode.getParent();
            }
        } else if (coveringNode instanceof Block block) {
            // When the selection covers a block, the statement at the selection offset is used as
            // the candidate instead.
            List<Statement> statements = blockStatements(block);
            int index = QuickAssistProcessorUtil.getIndex(context.getSelectionOffset(), statements);
            // An index of -1 or one past the last statement means no statement sits at the
            // selection.
            if (index == -1 || index >= statements.size())
                return;
            coveringNode = statements.get(index);
        }
        if (coveringNode instanceof SwitchStatement switchStatement) {
            SwitchExpressionsFixCore fix = SwitchExpressionsFixCore.createConvertToSwitchExpressionFix(switchStatement);
            if (fix == null)
                return;
            try {
                CompilationUnitChange change = fix.createChange(null);
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(fix.getDisplayString(), change, 2);
                proposal.setDisplayName(EditorMessages.getString("convert.to.switch.expression.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
            return;
        }
    }

    /**
     * JDT returns the statements as a raw List, and the cast to List of Statement is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<Statement> blockStatements(Block block) {
        return block.statements();
    }

    /**
     * Offers to split a variable declaration from its initializer, with relevance 1.
     */
    private static void splitVariableFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                         AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        SplitVariableFixCore fixCore = SplitVariableFixCore.createSplitVariableFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("split.variable.declaration.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers to join a variable declaration with a following assignment, with relevance 1.
     */
    private static void joinVariableFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                        AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        JoinVariableFixCore fixCore = JoinVariableFixCore.createJoinVariableFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("join.variable.declaration.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Offers to swap the receiver and argument of an equals call, with relevance 1.
     */
    private static void invertEqualsFix(List<com.welneria.codeeditor.analysis.CorrectionProposal> proposals, IInvocationContext context,
                                        AstSession session) {
        ASTNode coveringNode = context.getCoveringNode();
        InvertEqualsExpressionFixCore fixCore = InvertEqualsExpressionFixCore
                .createInvertEqualsFix(context.getASTRoot(), coveringNode);
        if (fixCore != null) {
            try {
                ChangeCorrectionProposalCore proposal = new ChangeCorrectionProposalCore(
                        fixCore.getDisplayString(),
                        fixCore.createChange(null), 1);
                proposal.setDisplayName(EditorMessages.getString("invert.equals.label"));
                proposals.add(new CorrectionProposal(proposal, session));
            } catch (CoreException e) {
            }
        }
    }
}
