/*
 * Draws installation types in a quick search list as name, large icon and an optional ID suffix in
 * ShowIdsOption.ID_COLOR. It also supplies the icons, chosen by whether the user may customize
 * components.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.Dialogs;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.jidesoft.swing.StyledLabelBuilder;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;

import javax.swing.Icon;
import javax.swing.JList;

public class InstallationTypeRenderer extends QuickSearchListCellRenderer {
    public static final BeanIconHolder ICON_DEFAULT = Dialogs.loadBeanIconHolder("installation_type_default.svg");
    public static final BeanIconHolder ICON_CUSTOMIZE = Dialogs.loadBeanIconHolder("installation_type_customize.svg");

    private ShowIdsOption renderingConfigProvider;

    public InstallationTypeRenderer(ShowIdsOption renderingConfigProvider) {
        this.renderingConfigProvider = renderingConfigProvider;
    }

    /**
     * Customizable types get the customize icon and others the default one; the report asks for
     * the small size and the list for the large one.
     */
    public static Icon getIcon(InstallationTypeConfig installationTypeConfig, boolean large) {
        if (large) {
            return installationTypeConfig.isUserCanCustomize() ? ICON_CUSTOMIZE.large() : ICON_DEFAULT.large();
        }
        return installationTypeConfig.isUserCanCustomize() ? ICON_CUSTOMIZE.small() : ICON_DEFAULT.small();
    }

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Cleared first because one renderer paints every cell and would otherwise keep style
        // ranges from the previous cell.
        clearStyleRanges();
        StyledLabelBuilder builder = new StyledLabelBuilder();
        // Only config values get a name and an icon.
        if (value instanceof InstallationTypeConfig) {
            InstallationTypeConfig installationTypeConfig = (InstallationTypeConfig) value;
            String name = installationTypeConfig.getName();
            builder.add(name);
            setIcon(getIcon(installationTypeConfig, true));

            // Read from the provider on every paint, so toggling ID display takes effect on the
            // next repaint.
            if (renderingConfigProvider.isShowIds()) {
                builder.add(" [ID " + installationTypeConfig.getDisplayedId() + "]", ShowIdsOption.ID_COLOR);
            }
        }
        builder.configure(this);
    }
}
