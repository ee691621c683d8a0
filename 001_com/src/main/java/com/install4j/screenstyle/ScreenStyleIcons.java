/*
 * Renders screen style entries in the bean list. The highlighted entry gets the marked default
 * icon and every other entry gets the plain style icon.
 */
package com.install4j.screenstyle;

import com.welneria.internal.gui.ThemeColors;
import com.install4j.Dialogs;
import com.install4j.config.beans.BeanConfig;
import com.install4j.gui.beantree.BeanListPanel;
import com.install4j.gui.beantree.HighlightingLabelRenderer;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;

public class ScreenStyleIcons extends HighlightingLabelRenderer {
    /**
     * Both icons load once per class and are shared by every renderer. The default one also takes
     * the theme's marker color.
     */
    private static final BeanIconHolder icon = Dialogs.loadBeanIconHolder("style.svg");
    private static final BeanIconHolder defaultIcon = Dialogs.loadBeanIconHolder("style_default.svg").changeMarkerColor(ThemeColors.DEFAULT_MARKER_COLOR);

    public ScreenStyleIcons(boolean enabled, ShowIdsOption showIdsOption, BeanListPanel beanListPanel) {
        super(enabled, showIdsOption, beanListPanel);
    }

    @Override
    public BeanIconHolder iconFor(Object element, BeanConfig bean) {
        if (isHighlighted(bean)) {
            return defaultIcon;
        } else {
            return icon;
        }
    }
}
