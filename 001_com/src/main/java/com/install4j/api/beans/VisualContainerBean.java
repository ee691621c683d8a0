package com.install4j.api.beans;

/**
 * A bean that contributes a component to the installer window: a screen or a style.
 */
public interface VisualContainerBean extends Bean {
    boolean isFillHorizontal();

    boolean isFillVertical();

    Anchor getAnchor();
}
