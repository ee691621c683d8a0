/*
 * Renders widget style entries in the bean list, labelled by their configured names. The
 * highlighted entry gets the marked default icon and every other entry gets the plain widget icon.
 */
package com.install4j.gui.concepts.beans.widgetstyle;

import com.welneria.internal.gui.ThemeColors;
import com.install4j.Dialogs;
import com.install4j.config.beans.BeanConfig;
import com.install4j.gui.beantree.BeanListPanel;
import com.install4j.gui.beantree.HighlightingLabelRenderer;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;

public class WidgetStyleIcons extends HighlightingLabelRenderer {
    /**
     * Both icons are loaded once per class and shared by all renderers. The default icon also
     * takes the theme's marker color.
     */
    private static final BeanIconHolder icon = Dialogs.loadBeanIconHolder("widgets.svg");
    private static final BeanIconHolder defaultIcon = Dialogs.loadBeanIconHolder("widgets_default.svg").changeMarkerColor(ThemeColors.DEFAULT_MARKER_COLOR);

    public WidgetStyleIcons(boolean enabled, ShowIdsOption showIdsOption, BeanListPanel beanListPanel) {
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

    @Override
    protected String itemLabel(BeanConfig bean) {
        return bean.getConfiguredName(false);
    }
}
