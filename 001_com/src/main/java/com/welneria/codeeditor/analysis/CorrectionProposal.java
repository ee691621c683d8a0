package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * A quick fix or assist: its name, its relevance and the edits that apply it.
 */
public class CorrectionProposal implements Serializable {
    private final String displayName;
    private final int relevance;
    private final RefactorResult result;

    public CorrectionProposal(String displayName, int relevance, RefactorResult result) {
        this.displayName = displayName;
        this.relevance = relevance;
        this.result = result;
    }

    /**
     * Proposals with the same key do the same thing; only the first is offered.
     */
    public String getKey() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getRelevance() {
        return relevance;
    }

    public RefactorResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
