package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.Anchor;

/**
 * A form component group that lays out its members along one axis, with optional image and
 * border.
 */
public abstract class LayoutManagerGroup extends FormComponentGroup {
    private int cellSpacing = getDefaultCellSpacing();
    private Anchor imageAnchor = Anchor.NORTHWEST;
    private boolean imageOverlap;

    protected int getDefaultCellSpacing() {
        return 6;
    }

    public abstract Anchor getDefaultAnchor();

    public abstract GroupOrientation getGroupOrientation();

    public int getCellSpacing() {
        return cellSpacing;
    }

    public void setCellSpacing(int cellSpacing) {
        this.cellSpacing = cellSpacing;
    }

    public Anchor getImageAnchor() {
        return imageAnchor;
    }

    public void setImageAnchor(Anchor imageAnchor) {
        this.imageAnchor = imageAnchor;
    }

    public boolean isImageOverlap() {
        return imageOverlap;
    }

    public void setImageOverlap(boolean imageOverlap) {
        this.imageOverlap = imageOverlap;
    }
}
