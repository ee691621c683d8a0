/*
 * Builds removal proposals for dead or unreachable code. addDeadCodeProposals starts from the node
 * covering the problem and climbs out of any expression statements around it. It then chooses a
 * rewrite based on where that node sits. For a branch or loop, the whole construct is removed and
 * any surviving branch is kept. A dead right operand is dropped in favour of the left one. A
 * statement in a list is removed together with the statements after it, and anything else is
 * simply deleted. Each rewrite is wrapped, at relevance 10, in the editor's CorrectionProposal and
 * appended to the caller's list.
 */
package com.welneria.codeeditor.analysis.eclipse.correction;

import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.EditorMessages;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite.ImportRewriteContext;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite.TypeLocation;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.internal.core.manipulation.dom.NecessaryParenthesesChecker;
import org.eclipse.jdt.internal.corext.codemanipulation.ContextSensitiveImportRewriteContext;
import org.eclipse.jdt.internal.corext.dom.ASTNodes;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.jdt.ui.text.java.correction.ASTRewriteCorrectionProposalCore;

class StatementRemovalProposals {

    /**
     * Adds at most one proposal per call, and none when no node covers the problem range.
     */
    static void addDeadCodeProposals(final List<CorrectionProposal> proposals,
            final IProblemLocation problem, final IInvocationContext context, AstSession session) {
        CompilationUnit cu = context.getASTRoot();
        ASTNode problemNode = problem.getCoveringNode(cu);
        if (problemNode == null) {
            return;
        }

        final ASTNode node = problemNode;
        ASTNode parent = node.getParent();
        // For a dead call such as foo(); the covering node is the invocation, but what sits inside
        // the if or block is its ExpressionStatement, so the climb moves problemNode to that
        // statement.
        while (parent instanceof ExpressionStatement) {
            problemNode = parent;
            parent = problemNode.getParent();
        }

        // The test is on the parent's type rather than on the location, and null is passed as the
        // survivor, so the whole loop is removed or emptied.
        if (parent instanceof WhileStatement) {
            addRemoveWithConditionProposal(context, parent, null, proposals, session);
        } else if (problemNode.getLocationInParent() == IfStatement.THEN_STATEMENT_PROPERTY) {
            addRemoveWithConditionProposal(context, parent,
                    ((IfStatement) parent).getElseStatement(), proposals, session);
        } else if (problemNode.getLocationInParent() == IfStatement.ELSE_STATEMENT_PROPERTY) {
            addRemoveWithConditionProposal(context, parent,
                    ((IfStatement) parent).getThenStatement(), proposals, session);
        } else if (problemNode.getLocationInParent() == ForStatement.BODY_PROPERTY) {
            // The loop's body cannot run, so the whole for statement is handled like the while
            // case, with no survivor.
            addRemoveWithConditionProposal(context, parent, null, proposals, session);
        } else if (problemNode
                .getLocationInParent() == ConditionalExpression.THEN_EXPRESSION_PROPERTY) {
            addRemoveWithConditionProposal(context, parent,
                    ((ConditionalExpression) parent).getElseExpression(),
                    proposals, session);
        } else if (problemNode
                .getLocationInParent() == ConditionalExpression.ELSE_EXPRESSION_PROPERTY) {
            addRemoveWithConditionProposal(context, parent,
                    ((ConditionalExpression) parent).getThenExpression(),
                    proposals, session);
        } else if (problemNode
                .getLocationInParent() == InfixExpression.RIGHT_OPERAND_PROPERTY) {
            // Handles a dead right operand, as in cond || rest where rest is unreachable: the
            // whole infix expression is replaced by its left operand.
            InfixExpression infixExpression = (InfixExpression) parent;
            Expression leftOperand = infixExpression.getLeftOperand();

            ASTRewrite astRewrite = ASTRewrite.create(parent.getAST());

            Expression newLeftOperand = leftOperand;
            // Strips every pair of parentheses around the left operand. For example, ((a)) || b
            // gives newLeftOperand a.
            while (newLeftOperand instanceof ParenthesizedExpression) {
                newLeftOperand = ((ParenthesizedExpression) newLeftOperand)
                        .getExpression();
            }

            ASTNode toReplace = infixExpression;
            // Climbs through any parentheses that wrap the infix expression, so that those
            // parentheses are replaced as well instead of being left around a lone operand.
            while (toReplace
                    .getLocationInParent() == ParenthesizedExpression.EXPRESSION_PROPERTY) {
                toReplace = toReplace.getParent();
            }

            // When the bare operand would need parentheses in its new position, one pair is kept.
            // If the left operand had its own parentheses, the innermost pair around it is moved.
            // Otherwise, if the infix was parenthesized, only the inside of the outermost pair is
            // replaced.
            if (NecessaryParenthesesChecker.needsParentheses(newLeftOperand,
                    toReplace.getParent(), toReplace.getLocationInParent())) {
                if (leftOperand instanceof ParenthesizedExpression) {
                    newLeftOperand = (Expression) newLeftOperand.getParent();
                } else if (infixExpression
                        .getLocationInParent() == ParenthesizedExpression.EXPRESSION_PROPERTY) {
                    toReplace = ((ParenthesizedExpression) toReplace)
                            .getExpression();
                }
            }
            astRewrite.replace(toReplace,
                    astRewrite.createMoveTarget(newLeftOperand), null);

            addRewriteProposal(context, astRewrite,
                    EditorMessages.getString("remove.label"), proposals, session); //$NON-NLS-1$

        } else if ((problemNode instanceof Statement) &&
                problemNode.getLocationInParent().isChildListProperty()) {
            // Covers statements held in a child list, such as a block's statements or a switch's
            // statements.
            List<ASTNode> statements = ASTNodes.getChildListProperty(
                    problemNode.getParent(),
                    (ChildListPropertyDescriptor) problemNode.getLocationInParent());
            int startIndex = statements.indexOf(problemNode);

            // rewrite: move statements that should not be deleted
            ASTRewrite rewrite = ASTRewrite.create(problemNode.getAST());
            String msg = EditorMessages.getString("remove.label"); //$NON-NLS-1$
            // When the dead statement directly follows an if without an else, that if is replaced
            // by its then statement and the label changes to mention the condition.
            if (startIndex > 0
                    && statements
                            .get(startIndex - 1) instanceof IfStatement) {
                IfStatement prevStatement = (IfStatement) statements.get(startIndex - 1);
                if (prevStatement.getElseStatement() == null) {
                    rewrite.replace(prevStatement,
                            rewrite.createMoveTarget(prevStatement.getThenStatement()),
                            null);
                    msg = EditorMessages.getString("remove.with.condition.label"); //$NON-NLS-1$
                }
            }
            // Removes the dead statement and every statement after it in the same list, stopping
            // at the first SwitchCase. For example, in case 1: return; a(); b(); case 2: c(); a
            // dead a() removes a() and b() and leaves case 2 intact.
            for (int i = startIndex; i < statements.size(); i++) {
                ASTNode stmt = statements.get(i);
                if (stmt instanceof SwitchCase) {
                    break;
                }
                rewrite.remove(stmt, null);
            }
            addRewriteProposal(context, rewrite, msg, proposals, session);
        } else {
            // Any other position, such as a dead expression that is not one of the handled
            // operands or branches, just has the node deleted.
            addRemoveNodeProposal(context, problemNode, proposals, session);
        }
    }

    private static void addRemoveNodeProposal(IInvocationContext context, ASTNode problemNode,
            List<CorrectionProposal> proposals, AstSession session) {
        ASTRewrite rewrite = ASTRewrite.create(problemNode.getAST());
        rewrite.remove(problemNode, null);
        addRewriteProposal(context, rewrite, EditorMessages.getString("remove.label"), proposals, session); //$NON-NLS-1$
    }

    /**
     * Rewrites node so that only statementAfterControl survives: an empty survivor removes node,
     * an expression survivor replaces it, and a statement survivor takes its place.
     */
    private static void addRemoveWithConditionProposal(IInvocationContext context, ASTNode node,
            ASTNode statementAfterControl, List<CorrectionProposal> proposals, AstSession session) {
        String msg = EditorMessages.getString("remove.with.condition.label"); //$NON-NLS-1$

        AST ast = node.getAST();
        ASTRewrite rewrite = ASTRewrite.create(ast);
        // The proposal is created before the rewrite is filled in because the cast branch needs
        // proposal.createImportRewrite. Edits recorded on the rewrite afterwards are still part of
        // this proposal.
        ASTRewriteCorrectionProposalCore proposal = new ASTRewriteCorrectionProposalCore(msg,
                context.getCompilationUnit(), rewrite, 10);

        // A null survivor, an empty statement and an empty block all count as nothing to keep.
        if (statementAfterControl == null || statementAfterControl instanceof EmptyStatement
                || statementAfterControl instanceof Block
                        && ((Block) statementAfterControl).statements().isEmpty()) {
            // A control statement needs a body, so when node is such a body it is replaced by an
            // empty block rather than removed.
            if (ASTNodes.isControlStatementBody(node.getLocationInParent())) {
                rewrite.replace(node, node.getAST().newBlock(), null);
            } else {
                rewrite.remove(node, null);
            }

        } else if (node instanceof Expression
                && statementAfterControl instanceof Expression) {
            Expression expression = (Expression) statementAfterControl;
            Expression expressionCopy = (Expression) rewrite
                    .createMoveTarget(expression);
            // A cast is added only when ASTNodes reports that the surviving branch needs one to
            // keep the type the whole conditional had. The expression is parenthesized first if
            // the cast would otherwise bind wrongly.
            ITypeBinding explicitCast = ASTNodes
                    .getExplicitCast(expression, (Expression) node);
            if (explicitCast != null) {
                CastExpression cast = ast.newCastExpression();
                if (NecessaryParenthesesChecker.needsParentheses(expression,
                        cast, CastExpression.EXPRESSION_PROPERTY)) {
                    ParenthesizedExpression parenth = ast
                            .newParenthesizedExpression();
                    parenth.setExpression(expressionCopy);
                    expressionCopy = parenth;
                }
                cast.setExpression(expressionCopy);
                ImportRewrite imports = proposal
                        .createImportRewrite(context.getASTRoot());
                ImportRewriteContext importRewriteContext = new ContextSensitiveImportRewriteContext(
                        node, imports);
                // The cast type goes through the import rewrite, with a context sensitive to
                // node's position, so the type name written there resolves at that point.
                Type castType = imports.addImport(explicitCast, ast,
                        importRewriteContext, TypeLocation.CAST);
                cast.setType(castType);
                expressionCopy = cast;
            }
            rewrite.replace(node, expressionCopy, null);
        } else {
            ASTNode blockCopy;
            // When the parent holds statements in a list and the survivor is a block, its
            // statements are moved as a range into that list instead of nesting a block. Empty
            // blocks were handled above, so getFirst and getLast always find a statement here.
            if ((node.getParent() instanceof Block
                    || node.getParent() instanceof SwitchStatement)
                    && statementAfterControl instanceof Block) {
                ListRewrite listRewrite = rewrite.getListRewrite(
                        statementAfterControl, Block.STATEMENTS_PROPERTY);
                List<Statement> statements = statementsOf((Block) statementAfterControl);
                blockCopy = listRewrite.createMoveTarget(statements.getFirst(),
                        statements.getLast());
            } else {
                blockCopy = rewrite.createMoveTarget(statementAfterControl);
            }
            rewrite.replace(node, blockCopy, null);
        }

        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(proposal, session));
    }

    /**
     * Types the raw list returned by Block.statements() so that its first and last elements can be
     * used as statements.
     */
    @SuppressWarnings("unchecked")
    private static List<Statement> statementsOf(Block block) {
        return block.statements();
    }

    /**
     * Wraps a finished rewrite with relevance 10. Used by every path except
     * addRemoveWithConditionProposal, which builds its own proposal first.
     */
    private static void addRewriteProposal(IInvocationContext context, ASTRewrite rewrite,
            String msg, List<CorrectionProposal> proposals, AstSession session) {
        ASTRewriteCorrectionProposalCore proposal = new ASTRewriteCorrectionProposalCore(msg,
                context.getCompilationUnit(), rewrite, 10);
        proposals.add(new com.welneria.codeeditor.analysis.eclipse.quickfix.CorrectionProposal(proposal, session));
    }

}
