package com.install4j.api.beans;

/**
 * A reference to a list of actions that a bean runs, for example when a button is clicked.
 * Only the id of the action container is stored.
 */
public class ActionList {
    private String id;
    private boolean breakOnError = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isBreakOnError() {
        return breakOnError;
    }

    public void setBreakOnError(boolean breakOnError) {
        this.breakOnError = breakOnError;
    }
}
