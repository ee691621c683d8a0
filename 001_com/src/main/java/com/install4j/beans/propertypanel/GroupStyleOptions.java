/*
 * Group style options that treat every BeanConfig they wrap as an ActionItem.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;

public class GroupStyleOptions extends GroupStyleOptionsBase<ActionItem> {
    public GroupStyleOptions(ElementEditorPanel context) {
        super(context);
    }

    protected ActionItem asGroupConfig(BeanConfig style) {
        // Unchecked cast: a config that is not an ActionItem throws ClassCastException.
        return (ActionItem) style;
    }

    @Override
    protected ActionItem wrapConfig(BeanConfig config) {
        return asGroupConfig(config);
    }
}
