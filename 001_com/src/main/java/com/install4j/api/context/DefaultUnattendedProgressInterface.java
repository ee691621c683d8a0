package com.install4j.api.context;

/**
 * Progress of an operation without a user interface: the detail messages are printed.
 */
public class DefaultUnattendedProgressInterface implements ProgressInterface {
    @Override
    public void setDetailMessage(String message) {
        if (message != null && !message.isEmpty()) {
            System.out.println(message);
        }
    }
}
