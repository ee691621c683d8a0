/*
 * Renders an application entry in a configuration tree: every value gets the same shared icon, and
 * at any level above -1 the label gains a bold suffix counting the application's screens.
 */
package com.install4j.editor.application;

import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Font;

public class ApplicationNode extends ConfigItemRenderer {
    public static final BeanIconHolder APPLICATION_ICON = com.install4j.Dialogs.loadBeanIconHolder("application.svg");

    public ApplicationNode(boolean showDetails, ShowIdsOption showIdsOption) {
        super(showDetails, showIdsOption);
    }

    @Override
    public BeanIconHolder iconFor(Object value, BeanConfig beanConfig) {
        return APPLICATION_ICON;
    }

    @Override
    protected void addExtraLabel(StyledLabelBuilder builder, PropertyRow propertyRow, int level) {
        // Level -1 gets no suffix and skips the count. Otherwise, 3 screens give " (3 screens)", 1
        // gives the singular " (1 screen)", and 0 adds nothing.
        if (level > -1) {
            int screenCount = ScreenTreeBuilder.countScreens(propertyRow);
            if (screenCount > 0) {
                StringBuilder buf = new StringBuilder();
                buf.append(" (");
                buf.append(screenCount);
                if (screenCount == 1)
                    buf.append(" screen");
                else
                    buf.append(" screens");
                buf.append(")");
                builder.add(buf.toString(), Font.BOLD);
            }
        }
    }
}
