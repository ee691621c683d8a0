package com.install4j.editor.application;

import com.install4j.Dialogs;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;

/**
 * Renders a link row: "Link to" and the title of the linked element, or a note when the target
 * no longer exists.
 */
public class LinkLabelRenderer extends ConfigItemRenderer {
    public static final BeanIconHolder LINK_ICON = Dialogs.loadBeanIconHolder("link.svg");

    public LinkLabelRenderer(boolean large, ShowIdsOption showIdsOption) {
        super(large, showIdsOption);
    }

    @Override
    public BeanIconHolder iconFor(Object value, BeanConfig beanConfig) {
        return LINK_ICON;
    }

    @Override
    protected String itemLabel(BeanConfig bean) {
        BeanConfig target = bean instanceof LinkConfig ? ((LinkConfig) bean).getTarget() : null;
        return target == null ? "Broken link" : "Link to " + target.getTitle();
    }

    @Override
    protected boolean shouldShowId(BeanConfig bean) {
        return false;
    }
}
