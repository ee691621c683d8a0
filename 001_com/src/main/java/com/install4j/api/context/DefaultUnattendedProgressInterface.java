package com.install4j.api.context;

/**
 * Progress of an operation without a user interface: status messages are printed, the rest is
 * kept. It can never be cancelled.
 */
public class DefaultUnattendedProgressInterface implements ProgressInterface {
    private int percentCompleted;
    private String detailMessage;

    @Override
    public void setStatusMessage(String message) {
        if (message != null && !message.isEmpty()) {
            System.out.println(message);
        }
    }

    @Override
    public void setDetailMessage(String message) {
        detailMessage = message;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    @Override
    public void setPercentCompleted(int percent) {
        percentCompleted = percent;
    }

    public int getPercentCompleted() {
        return percentCompleted;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
