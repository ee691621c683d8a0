package com.welneria.internal.gui.selector;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A view that a tab selector shows; it may have child views.
 */
public interface TabView {
    JComponent getComponent();

    /** The child views, or null for none. */
    Collection<? extends TabView> getChildren();

    String getTitle();

    Icon getIcon(boolean selected);

    void added();

    void removed();

    boolean isHighlighted();

    void refresh();

    boolean isCollapsible();
}
