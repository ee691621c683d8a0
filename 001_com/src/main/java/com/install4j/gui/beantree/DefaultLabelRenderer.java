/*
 * Renders group rows by their configured name alone and never shows ids.
 */
package com.install4j.gui.beantree;

import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.beans.propertypanel.GroupTreeCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

public class DefaultLabelRenderer extends GroupTreeCellRenderer {
    public DefaultLabelRenderer(boolean large) {
        super(large, ShowIdsOption.NEVER_SHOW_IDS);
    }

    @Override
    protected void addItemLabel(StyledLabelBuilder sb, BeanConfig bean) {
        // Uses the configured name with false as the argument.
        sb.add(bean.getConfiguredName(false));
    }
}
