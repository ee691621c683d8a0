package com.install4j.api.context;

import com.install4j.api.beans.Anchor;

/**
 * The index of wizard steps that is shown beside the screens. A new index shows all steps
 * unnumbered with the background image at the top left.
 */
public class WizardIndex {
    private final String[] steps;
    private boolean partiallyDefined;
    private boolean numbered;
    private int minWidth = 150;
    private int maxWidth = 300;
    private Anchor backgroundImageAnchor = Anchor.NORTHWEST;

    public WizardIndex(String[] steps) {
        this.steps = steps;
    }

    public String[] getSteps() {
        return steps;
    }

    public boolean isPartiallyDefined() {
        return partiallyDefined;
    }

    public void setPartiallyDefined(boolean partiallyDefined) {
        this.partiallyDefined = partiallyDefined;
    }

    public boolean isNumbered() {
        return numbered;
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public Anchor getBackgroundImageAnchor() {
        return backgroundImageAnchor;
    }

    public void setBackgroundImageAnchor(Anchor backgroundImageAnchor) {
        this.backgroundImageAnchor = backgroundImageAnchor;
    }
}
