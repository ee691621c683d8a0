package com.install4j.runtime.beans.formcomponents;

/**
 * The sides of a group border as bit flags: top 1, left 2, bottom 4, right 8; 15 is all sides.
 */
public class BorderSides {
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 4;
    public static final int RIGHT = 8;

    private final int borderFlags;

    public BorderSides(int borderFlags) {
        this.borderFlags = borderFlags;
    }

    public int getBorderFlags() {
        return borderFlags;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderSides && ((BorderSides)o).borderFlags == borderFlags;
    }

    @Override
    public int hashCode() {
        return borderFlags;
    }
}
