/*
 * Tree node for a layout group in the coupled components selection tree, showing an icon chosen by
 * group type and the same icon whether open or closed. Its id is the internal id of the
 * LayoutGroupImpl, so save stores that id and the report resolves it through getLayoutGroupById.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.api.formcomponents.GroupType;
import com.install4j.api.formcomponents.LayoutGroup;
import com.install4j.beans.propertypanel.GroupTreeCellRenderer;
import com.install4j.runtime.beans.groups.HorizontalFormComponentGroupBeanInfo;
import com.install4j.runtime.beans.groups.TabGroupBeanInfo;
import com.install4j.runtime.beans.groups.TabbedPaneGroupBeanInfo;
import com.install4j.runtime.beans.groups.VerticalFormComponentGroupBeanInfo;
import com.install4j.runtime.installer.frontend.LayoutGroupImpl;

import javax.swing.Icon;

public class CoupledGroupSelectionNode extends AbstractCoupledComponentsSelectionNode {
    private final LayoutGroup layoutGroup;

    public CoupledGroupSelectionNode(CoupledComponentsSelectionModel model, LayoutGroup layoutGroup, boolean selected) {
        super(model, selected);
        this.layoutGroup = layoutGroup;
    }

    public Icon getLeafIcon() {
        GroupType groupType = layoutGroup.getGroupType();
        if (groupType == GroupType.HORIZONTAL) {
            return HorizontalFormComponentGroupBeanInfo.ICON.small();
        } else if (groupType == GroupType.VERTICAL) {
            return VerticalFormComponentGroupBeanInfo.ICON.small();
        } else if (groupType == GroupType.TABBED_PANE) {
            return TabbedPaneGroupBeanInfo.ICON.small();
        } else if (groupType == GroupType.SINGLE_TAB) {
            return TabGroupBeanInfo.ICON.small();
        }
        // Group types other than horizontal, vertical, tabbed pane and single tab fall back to the
        // generic group icon.
        return GroupTreeCellRenderer.GROUP_ICON.small();
    }

    public Icon getOpenIcon() {
        return getLeafIcon();
    }

    public Icon getClosedIcon() {
        return getLeafIcon();
    }

    @Override
    protected String getNodeText() {
        return getModel().getFormEnvironment().getDesignTimeName(layoutGroup);
    }

    @Override
    public String getId() {
        // The cast throws ClassCastException for a LayoutGroup that is not a LayoutGroupImpl.
        return ((LayoutGroupImpl) layoutGroup).getInternalId();
    }

    @Override
    protected String getUndoText() {
        // Read after the toggle, so the text names the new state.
        return isSelected() ? "Selected coupled group" : "Deselected coupled group";
    }
}
