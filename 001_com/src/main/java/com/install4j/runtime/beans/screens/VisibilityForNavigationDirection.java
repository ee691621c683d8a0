package com.install4j.runtime.beans.screens;

/**
 * In which navigation direction a form screen can be reached; toString gives the display name.
 */
public enum VisibilityForNavigationDirection {
    BOTH("Next and Back"),
    NEXT_ONLY("Next only"),
    BACK_ONLY("Back only");

    private final String displayName;

    VisibilityForNavigationDirection(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
