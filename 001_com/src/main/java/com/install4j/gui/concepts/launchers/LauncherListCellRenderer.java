/*
 * Picks and draws launcher entries for a list. A static lookup maps a launcher configuration to
 * one of eight preloaded icons, chosen by whether it is external, by its executable type and by
 * the requested size. The cell customization shows the escaped configured name followed by the
 * display text, next to the large icon.
 */
package com.install4j.gui.concepts.launchers;

import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.StyledLabelUtil;
import com.install4j.Dialogs;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.concepts.LaunchersStep;
import com.install4j.ui.list.ItemCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import javax.swing.JList;

public class LauncherListCellRenderer extends ItemCellRenderer {

    private static final Icon2 GUI_LARGE_ICON = Dialogs.getLargeIcon("launcher_gui_large.svg");
    private static final Icon2 SERVICE_LARGE_ICON = Dialogs.getLargeIcon("launcher_service_large.svg");
    private static final Icon2 CONSOLE_LARGE_ICON = Dialogs.getLargeIcon("launcher_console_large.svg");
    private static final Icon2 EXTERNAL_LARGE_ICON = Dialogs.getLargeIcon("launcher_external_large.svg");
    private static final Icon2 GUI_SMALL_ICON = Dialogs.getSmallIcon("launcher_gui_small.svg");
    private static final Icon2 SERVICE_SMALL_ICON = Dialogs.getSmallIcon("launcher_service_small.svg");
    private static final Icon2 CONSOLE_SMALL_ICON = Dialogs.getSmallIcon("launcher_console_small.svg");
    private static final Icon2 EXTERNAL_SMALL_ICON = Dialogs.getSmallIcon("launcher_external_small.svg");

    /**
     * External launchers always get the external icon. Otherwise the executable type decides, and
     * any type other than GUI, CONSOLE or SERVICE also falls back to the external icon.
     */
    public static Icon2 getLauncherIcon(LauncherConfig launcherConfig, boolean large) {
        if (launcherConfig.isExternal()) {
            return large ? EXTERNAL_LARGE_ICON : EXTERNAL_SMALL_ICON;
        } else {
            Icon2 icon;
            switch (launcherConfig.getSettings().getExecutableSettings().getExecutableType()) {
                case GUI -> icon = large ? GUI_LARGE_ICON : GUI_SMALL_ICON;
                case CONSOLE -> icon = large ? CONSOLE_LARGE_ICON : CONSOLE_SMALL_ICON;
                case SERVICE -> icon = large ? SERVICE_LARGE_ICON : SERVICE_SMALL_ICON;
                default -> icon = large ? EXTERNAL_LARGE_ICON : EXTERNAL_SMALL_ICON;
            }
            return icon;
        }
    }

    public LauncherListCellRenderer(LaunchersStep step) {
        super(step);
    }

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
        if (value instanceof LauncherConfig laucher) {
            // The configured name is escaped so that characters the styled-label syntax would read
            // as markup show up literally; the display text appended after it is not escaped.
            StyledLabelBuilder.setStyledText(this, StyledLabelUtil.escape(laucher.getConfiguredName(false)) + getDisplayText(value));
            // The icon is always the large variant, and its look depends on the selection state
            // and the list, so a selected row can draw it differently.
            setIcon(getLauncherIcon(laucher, true).getIcon(isSelected, list));
        }
        // Runs for every value, including values that are not launcher configurations.
        limitWidth();
    }
}
