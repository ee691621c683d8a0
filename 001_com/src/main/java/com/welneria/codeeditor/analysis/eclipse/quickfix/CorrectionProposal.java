package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.analysis.eclipse.AstSession;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.manipulation.ChangeCorrectionProposalCore;

/**
 * A proposal computed by Eclipse, with its change turned into edits of the snippet.
 */
public class CorrectionProposal extends com.welneria.codeeditor.analysis.CorrectionProposal {

    public CorrectionProposal(ChangeCorrectionProposalCore proposal, AstSession session) throws CoreException {
        super(proposal.getName(), proposal.getRelevance(), EditCollector.convertChange(proposal.getChange(), session.getSnippet()));
    }
}
