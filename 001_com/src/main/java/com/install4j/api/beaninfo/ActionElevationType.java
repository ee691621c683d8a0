package com.install4j.api.beaninfo;

/**
 * Where an action runs when the installer has an elevated helper process.
 */
public enum ActionElevationType {
    INHERIT(0), ELEVATE(1), DO_NOT_ELEVATE(2);

    private final int id;

    ActionElevationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
