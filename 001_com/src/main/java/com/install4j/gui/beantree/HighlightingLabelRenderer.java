/*
 * A base renderer for bean rows that draws in bold the bean whose id matches the owner's selected
 * bean id, and otherwise uses the inherited label.
 */
package com.install4j.gui.beantree;

import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Font;

public abstract class HighlightingLabelRenderer extends ConfigItemRenderer {
    private BeanListPanel owner;

    public HighlightingLabelRenderer(boolean large, ShowIdsOption showId, BeanListPanel owner) {
        super(large, showId);
        this.owner = owner;
    }

    @Override
    protected void addItemLabel(StyledLabelBuilder sb, BeanConfig bean) {
        if (isHighlighted(bean)) {
            sb.add(itemLabel(bean), Font.BOLD);
        } else {
            super.addItemLabel(sb, bean);
        }
    }

    protected boolean isHighlighted(BeanConfig bean) {
        // Without an owner, no row is highlighted.
        if (owner != null) {
            String selectedBeanId = owner.getSelectedBeanId();
            // Calls equals on bean.getId(), so the bean id must not be null here.
            return bean.getId().equals(selectedBeanId);
        }
        return false;
    }
}
