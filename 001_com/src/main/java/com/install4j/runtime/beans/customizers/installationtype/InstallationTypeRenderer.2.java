/*
 * List cell renderer that shows an installation type config as its name, with a large icon chosen
 * by whether the user can customize components. A styled ID suffix is added when the rendering
 * options ask for IDs.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.welneria.internal.gui.list.StyledListCellRenderer;
import com.install4j.frontend.views.common.RenderingOptions;
import com.install4j.GuiHelper;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.jidesoft.swing.StyledLabelBuilder;

import javax.swing.Icon;
import javax.swing.JList;

public class InstallationTypeRenderer extends StyledListCellRenderer {

    public static final BeanIconHolder ICON_DEFAULT = GuiHelper.loadIcon("installation_type_default.svg");
    public static final BeanIconHolder ICON_CUSTOMIZE = GuiHelper.loadIcon("installation_type_customize.svg");

    private RenderingOptions renderingConfigProvider;

    public InstallationTypeRenderer(RenderingOptions renderingConfigProviderIn) {
        this.renderingConfigProvider = renderingConfigProviderIn;
    }

    /**
     * The icon depends only on isUserCanCustomize, and large picks its size. A customizable config
     * with large false gets the small customize icon.
     */
    public static Icon getIcon(InstallationTypeConfig config, boolean large) {
        if (large) {
            return config.isUserCanCustomize() ? ICON_CUSTOMIZE.large() : ICON_DEFAULT.large();
        } else {
            return config.isUserCanCustomize() ? ICON_CUSTOMIZE.small() : ICON_DEFAULT.small();
        }
    }

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Style ranges are cleared first because one renderer instance paints every cell and would
        // otherwise carry styles over from the previous cell.
        clearStyleRanges();
        StyledLabelBuilder labelBuilder = new StyledLabelBuilder();

        // A value of any other type gets empty text.
        if (value instanceof InstallationTypeConfig) {
            InstallationTypeConfig config = (InstallationTypeConfig) value;
            labelBuilder.add(config.getName());

            setIcon(getIcon(config, true));

            // The suffix uses getDisplayedId with the shared ID style.
            if (renderingConfigProvider.isShowIds()) {
                labelBuilder.add(" [ID " + config.getDisplayedId() + "]", RenderingOptions.ID_STYLE);
            }
        }

        labelBuilder.configure(this);
    }
}
