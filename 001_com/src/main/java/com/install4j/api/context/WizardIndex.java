package com.install4j.api.context;

import com.install4j.api.beans.Anchor;

/**
 * The index of wizard steps that is shown beside the screens. A new index shows all steps
 * unnumbered with the background image at the top left.
 */
public class WizardIndex {
    private final String[] steps;
    private final boolean partiallyDefined = false;
    private final boolean numbered = false;
    private final int minWidth = 150;
    private final int maxWidth = 300;
    private final Anchor backgroundImageAnchor = Anchor.NORTHWEST;

    public WizardIndex(String[] steps) {
        this.steps = steps;
    }

    public String[] getSteps() {
        return steps;
    }

    public boolean isPartiallyDefined() {
        return partiallyDefined;
    }

    public boolean isNumbered() {
        return numbered;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public Anchor getBackgroundImageAnchor() {
        return backgroundImageAnchor;
    }

}
