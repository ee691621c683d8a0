/*
 * Gathers the cells that share a size and reports the largest preferred content width or height
 * among those whose wrapped component is visible. Each cell then uses these values for the axes
 * that the group equalizes.
 */
package com.welneria.internal.gui;

import java.util.ArrayList;
import java.util.List;

public class SizeGroup {
    /**
     * Filled only through addMember, which the SizeGroupCell constructor calls; members are never
     * removed.
     */
    private List<SizeGroupCell> members = new ArrayList<>();
    private boolean equalWidth;
    private boolean equalHeight;

    public SizeGroup(boolean equalWidth, boolean equalHeight) {
        this.equalWidth = equalWidth;
        this.equalHeight = equalHeight;
    }

    void addMember(SizeGroupCell item) {
        members.add(item);
    }

    public boolean isEqualWidth() {
        return equalWidth;
    }

    public boolean isEqualHeight() {
        return equalHeight;
    }

    public int getMaxWidth() {
        // Hidden members are skipped: visible widths of 80 and 120 plus a hidden 200 give 120, and
        // with no visible member the result is 0.
        int width = 0;
        for (SizeGroupCell member : members) {
            if (member.getComponent().isVisible()) {
                width = Math.max(width, member.getContentPreferredSize().width);
            }
        }
        return width;
    }

    public int getMaxHeight() {
        int height = 0;
        for (SizeGroupCell member : members) {
            if (member.getComponent().isVisible()) {
                height = Math.max(height, member.getContentPreferredSize().height);
            }
        }
        return height;
    }
}
