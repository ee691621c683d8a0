/*
 * Tree cell renderer for group entries. The label is the configured name followed by the bean's
 * display name in brackets, or the display name alone when the name is blank.
 */
package com.install4j.formcomponents;

import com.install4j.beans.propertypanel.GroupTreeCellRenderer;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.jidesoft.swing.StyledLabelBuilder;

public class FormComponentLabelRenderer extends GroupTreeCellRenderer {
    public FormComponentLabelRenderer(boolean large, ShowIdsOption showIdAt) {
        super(large, showIdAt);
    }

    @Override
    protected void addItemLabel(StyledLabelBuilder sb, BeanConfig beanConfig) {
        // trim() makes a whitespace-only name count as empty; for example, name A with display
        // name B gives "A [B]", while name " " gives just "B".
        String name = beanConfig.getConfiguredName(false).trim();
        if (!name.isEmpty()) {
            sb.add(name);
            sb.add(" [");
        }
        sb.add(beanConfig.getBeanInfo().getBeanDescriptor().getDisplayName());
        if (!name.isEmpty()) {
            sb.add("]");
        }
    }
}
