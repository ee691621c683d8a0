/*
 * Enumerates three activation types: accelerator, button and mouse.
 */
package com.install4j.definitiontree;

public enum ActivationType {
    ACCELERATOR,
    BUTTON,
    MOUSE
}
