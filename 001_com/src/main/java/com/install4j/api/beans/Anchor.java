/*
 * Maps each of the nine placement positions to its GridBagConstraints anchor constant, so a
 * position turns into a layout value with getValue and back again with getByValue.
 */
package com.install4j.api.beans;

import java.awt.GridBagConstraints;

/**
 * Where a component sits in the space it is given. The value is the matching GridBagConstraints
 * anchor.
 */
public enum Anchor {
    NORTHWEST(GridBagConstraints.NORTHWEST), NORTH(GridBagConstraints.NORTH), NORTHEAST(GridBagConstraints.NORTHEAST),
    WEST(GridBagConstraints.WEST), CENTER(GridBagConstraints.CENTER), EAST(GridBagConstraints.EAST),
    SOUTHWEST(GridBagConstraints.SOUTHWEST), SOUTH(GridBagConstraints.SOUTH), SOUTHEAST(GridBagConstraints.SOUTHEAST);

    private final int value;

    Anchor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Checks the nine constants in order and returns null for any int that is not one of the nine
     * anchors, so callers must check the result.
     */
    public static Anchor getByValue(int value) {
        for (Anchor anchor : values()) {
            if (anchor.value == value) {
                return anchor;
            }
        }
        return null;
    }

    /**
     * Only the four diagonal positions count as corners; the edge positions and CENTER return
     * false.
     */
    public boolean isCorner() {
        return this == NORTHWEST || this == NORTHEAST || this == SOUTHWEST || this == SOUTHEAST;
    }
}
