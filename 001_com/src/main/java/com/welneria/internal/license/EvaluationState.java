package com.welneria.internal.license;

/**
 * The days left of an evaluation.
 */
public class EvaluationState {
    private final int remainingDays;

    public EvaluationState(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public int getRemainingDays() {
        return remainingDays;
    }
}
