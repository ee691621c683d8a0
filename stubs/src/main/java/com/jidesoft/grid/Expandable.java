// Stands in for com.jidesoft.grid.Expandable of the commercial JIDE Grids (not served): a node with children
// that can be expanded in a tree table.
package com.jidesoft.grid;

import java.util.List;

public interface Expandable {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean isExpandable();

    void setExpandable(boolean expandable);

    boolean hasChildren();

    @SuppressWarnings("rawtypes")
    List getChildren();

    void setChildren(List<?> children);

    int getChildrenCount();

    Object getChildAt(int index);

    int getChildIndex(Object child);

    Object addChild(Object child);

    Object addChild(int index, Object child);

    boolean removeChild(Object child);

    void removeAllChildren();

    int getLevel();

    Expandable getParent();
}
