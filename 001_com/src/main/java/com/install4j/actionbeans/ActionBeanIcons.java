/*
 * Renders action items in the tree with one shared icon: the compact and id-display settings go to
 * the base renderer, and iconFor returns ACTION_ICON for every item and node.
 */
package com.install4j.actionbeans;

import com.install4j.Dialogs;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;

public class ActionBeanIcons extends ConfigItemRenderer {
    public static final BeanIconHolder ACTION_ICON = Dialogs.loadBeanIconHolder("action.svg");

    public ActionBeanIcons(boolean compact, ShowIdsOption showIdsOption) {
        super(compact, showIdsOption);
    }

    @Override
    public BeanIconHolder iconFor(Object item, BeanConfig node) {
        return ACTION_ICON;
    }
}
