/*
 * Reports progress on standard output for runs without a window. Status and detail messages both
 * go through setDetailMessage, which prints them, and the percentage is only stored for
 * getPercentCompleted.
 */
package com.install4j.api.context;

/**
 * Progress of an operation without a user interface: the detail messages are printed.
 */
public class DefaultUnattendedProgressInterface implements ProgressInterface {
    private int percentCompleted;

    @Override
    public void setStatusMessage(String message) {
        setDetailMessage(message);
    }

    @Override
    public void setPercentCompleted(int percentCompleted) {
        this.percentCompleted = percentCompleted;
    }

    public int getPercentCompleted() {
        return percentCompleted;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void setDetailMessage(String message) {
        // Null and empty messages are skipped, so no blank lines are printed.
        if (message != null && !message.isEmpty()) {
            System.out.println(message);
        }
    }
}
