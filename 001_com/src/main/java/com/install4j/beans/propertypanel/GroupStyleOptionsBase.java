/*
 * Style options base for action groups. The root config type is always GROUP, and the action
 * elevation row is offered only when the owning editor is a ScreensAndActionsStep.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.editor.application.ScreensAndActionsStep;

public abstract class GroupStyleOptionsBase<T extends ActionItem> extends StyleOptionsBase<T> {

    protected GroupStyleOptionsBase(ElementEditorPanel context) {
        super(context);
    }

    @Override
    public ConfigType getRootConfig() {
        return ConfigType.GROUP;
    }

    @Override
    public void initBean(BeanConfig styleOrDefaultInstance) {
        super.initBean(styleOrDefaultInstance);
    }

    @Override
    protected boolean supportsElevation() {
        // In any other editor context, StyleOptionsBase.onPropertiesLoaded skips adding the action
        // elevation row.
        return getContext() instanceof ScreensAndActionsStep;
    }
}
