/*
 * Renders screen config items with one shared screen icon, adds a suffix that counts the screen's
 * actions, and shows an ID only for startup screens.
 */
package com.install4j.gui.screens;

import com.install4j.Dialogs;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.editor.application.ScreenTreeBuilder;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.screens.StartupScreen;
import com.jidesoft.swing.StyledLabelBuilder;

public class ScreenNodeRenderer extends ConfigItemRenderer {
    /**
     * Loaded once when the class initializes and shared by every instance; iconFor returns it
     * whatever item is passed.
     */
    public static final BeanIconHolder SCREEN_ICON = Dialogs.loadBeanIconHolder("screen.svg");

    public ScreenNodeRenderer(boolean showShortIds, ShowIdsOption showIdsOption) {
        super(showShortIds, showIdsOption);
    }

    @Override
    public BeanIconHolder iconFor(Object configItem, BeanConfig bean) {
        return SCREEN_ICON;
    }

    @Override
    protected void addExtraLabel(StyledLabelBuilder slb, PropertyRow row, int numActions) {
        // A negative numActions suppresses the suffix. Otherwise the count comes from
        // ScreenTreeBuilder.countActions rather than numActions, zero shows nothing, 1 gives " (1
        // action)" and 3 gives " (3 actions)".
        if (numActions > -1) {
            int realActionCount = ScreenTreeBuilder.countActions(row);
            if (realActionCount > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(" (").append(realActionCount);
                if (realActionCount == 1) sb.append(" action");
                else sb.append(" actions");
                sb.append(")");
                slb.add(sb.toString(), 1);
            }
        }
    }

    @Override
    protected boolean shouldShowId(BeanConfig bean) {
        // Returns true only when the bean is a StartupScreen.
        return bean.getOrInstantiateBean() instanceof StartupScreen;
    }
}
