package com.install4j.editor.application;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.actionbeans.ActionBeanIcons;
import com.install4j.beans.propertypanel.GroupTreeCellRenderer;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.formcomponents.FormComponentItem;
import com.install4j.gui.screens.ScreenNodeRenderer;
import com.install4j.runtime.beans.common.BeanIconHolder;

import java.beans.BeanInfo;

import javax.swing.Icon;

/**
 * Small icons and styled labels of beans (applications, screens, actions, groups, form components
 * and links) for trees and lists outside the bean editor.
 */
public final class ScreenTreeRenderers {

    private ScreenTreeRenderers() {
    }

    /**
     * The bean's own 16x16 icon if its bean info has one, otherwise the icon of its kind.
     */
    public static Icon getIconFor(BeanConfig config) {
        Icon defaultIcon = getDefaultIcon(config);
        BeanInfo beanInfo = config instanceof ActionConfig || config instanceof ActionItem ? null : config.getBeanInfo();
        if (beanInfo == null) {
            return defaultIcon;
        }
        return ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "icon16x16", defaultIcon, Icon.class);
    }

    private static Icon getDefaultIcon(BeanConfig config) {
        BeanIconHolder icons;
        if (config instanceof ActionConfig) {
            icons = LinkLabelRenderer.LINK_ICON;
        } else if (config instanceof ActionItem) {
            icons = GroupTreeCellRenderer.GROUP_ICON;
        } else {
            switch (config.getConfigType()) {
                case APPLICATION -> icons = ApplicationNode.APPLICATION_ICON;
                case SCREEN -> icons = ScreenNodeRenderer.SCREEN_ICON;
                case ACTION -> icons = ActionBeanIcons.ACTION_ICON;
                case FORM_COMPONENT -> icons = FormComponentItem.ICON;
                default -> icons = null;
            }
        }
        return icons == null ? Icons.DEFAULT_NODE : icons.small();
    }

    /**
     * The bean title, grey for disabled beans, followed by the id when ids are shown.
     */
    public static StyledLabelUtil.StyledText getStyledLabelFor(BeanConfig config, boolean showIds) {
        StringBuilder markup = new StringBuilder();
        String title = StyledLabelUtil.escape(config.getTitle());
        if (config.isEnabled()) {
            markup.append(title);
        } else {
            markup.append('{').append(title).append(":f:(128,128,128)}");
        }
        if (showIds) {
            markup.append(" {[ID ").append(StyledLabelUtil.escape(config.getDisplayedId())).append("]:f:(128,128,128)}");
        }
        return new StyledLabelUtil.StyledText(markup.toString());
    }
}
