package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.analysis.eclipse.AstSession;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.manipulation.ChangeCorrectionProposalCore;

/**
 * A proposal computed by Eclipse, with its change turned into edits of the snippet.
 */
public class CorrectionProposal extends com.welneria.codeeditor.analysis.CorrectionProposal {

    public CorrectionProposal(ChangeCorrectionProposalCore proposal, AstSession session) {
        super(proposal.getName(), proposal.getRelevance(), edits(proposal, session));
    }

    // The callers collect proposals without handling CoreException; the analysis reports it.
    private static com.welneria.codeeditor.analysis.RefactorResult edits(ChangeCorrectionProposalCore proposal, AstSession session) {
        try {
            return EditCollector.convertChange(proposal.getChange(), session.getSnippet());
        } catch (CoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
