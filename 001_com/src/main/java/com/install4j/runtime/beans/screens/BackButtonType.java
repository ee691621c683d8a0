package com.install4j.runtime.beans.screens;

/**
 * When a screen shows the back button.
 */
public enum BackButtonType {
    SAFE, HIDDEN, ALWAYS
}
