/*
 * Wraps one component in a transparent BorderLayout panel. When a size group is given, the cell
 * registers with it and reports the group's maximum content width or height as its own preferred
 * size on each axis the group equalizes. Cells in the same group therefore line up. Baseline
 * queries go to the wrapped component, so baseline alignment follows that component.
 */
package com.welneria.internal.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wraps a component so that its preferred width or height can be equalized with the other members of a size group.
 */
public class SizeGroupCell extends JPanel {
    private final JComponent component;

    /**
     * May be null, and then the cell simply reports the component's own preferred size.
     */
    private SizeGroup sizeGroup;

    public SizeGroupCell(JComponent component, SizeGroup widthSizeGroup) {
        this.component = component;
        this.sizeGroup = widthSizeGroup;
        if (widthSizeGroup != null) {
            widthSizeGroup.addMember(this);
        }
        setLayout(new BorderLayout());
        add(component, BorderLayout.CENTER);
        setOpaque(false);
        BorderUtils.installBorder((Component) this, component);
    }

    @Override
    public Dimension getPreferredSize() {
        // Example: content of 90x24 in a width-only group whose widest visible member is 140
        // yields 140x24. The group maximum is taken from content sizes, so it does not depend on
        // the cells' own preferred sizes.
        Dimension size = getContentPreferredSize();
        if (sizeGroup != null) {
            if (sizeGroup.isEqualWidth()) {
                size.width = sizeGroup.getMaxWidth();
            }
            if (sizeGroup.isEqualHeight()) {
                size.height = sizeGroup.getMaxHeight();
            }
        }
        return size;
    }

    public Dimension getContentPreferredSize() {
        return component.getPreferredSize();
    }

    protected JComponent getComponent() {
        return component;
    }

    @Override
    public int getBaseline(int width, int height) {
        // The cell's width and height are passed through unchanged to the wrapped component.
        return getComponent().getBaseline(width, height);
    }

    @Override
    public BaselineResizeBehavior getBaselineResizeBehavior() {
        return getComponent().getBaselineResizeBehavior();
    }
}
