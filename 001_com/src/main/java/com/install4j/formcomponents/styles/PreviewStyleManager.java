/*
 * Style manager for the preview. It resolves style configs from the project of the applier's frame
 * and builds design-time form panels for them. A null style id gives a ContentStyle and an empty
 * id maps to the project's default style. Only styles that are form panel containers are
 * initialized or accepted as the top-level style. Overridden actions of the current page config
 * are collected as replaced beans, and the applier's installer context serves as the context.
 */
package com.install4j.formcomponents.styles;

import com.melmedor.ProgressListener;
import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.styles.Style;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.config.beans.StyleConfig;
import com.install4j.runtime.beans.styles.StyleManagerImpl;
import com.install4j.runtime.installer.config.StyleProvider;
import com.install4j.runtime.installer.frontend.FormPanel;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewStyleManager extends StyleManagerImpl {
    private FormComponentsApplier applier;

    public PreviewStyleManager(FormComponentsApplier applier) {
        this.applier = applier;
    }

    @Nullable
    public Style getStyleById(String styleId) {
        if (styleId == null) {
            return new ContentStyle();
        } else {
            return super.getStyleById(styleId);
        }
    }

    @NotNull
    protected FormPanel createStyleFormPanel(Style parentStyle, @NotNull String styleId) {
        // The lookup goes through getStyleConfigById, so an empty id resolves to the default
        // style. An id that is not found throws.
        StyleConfig cfg = (StyleConfig) getStyleConfigById(styleId);
        if (cfg == null) {
            throw new IllegalStateException("Style with ID " + styleId + " not found");
        }
        // The panel is built from the style's form component configs, the context for that id and
        // the style bean.
        return new DesignFormPanel(cfg.getFormComponentConfigs(), applier, getContext(styleId), cfg.getOrInstantiateBean());
    }

    public void setTopLevelStyle(Style topLevelStyle) {
        // only styles that contain a form panel are used as the top-level style in the preview
        if (topLevelStyle instanceof FormPanelContainer) {
            super.setTopLevelStyle(topLevelStyle);
        }
    }

    protected void collectReplacedBeans(StyleProvider page, Map<String, Bean> replacedBeansMap) {
        StyleContainerConfig currentPageConfig = applier.getPageConfig();
        // Skips the collection when the applier has no page config. Otherwise each overridden
        // action id is mapped to its bean instance.
        if (currentPageConfig instanceof StyleContainerConfig) {
            // The null cast selects the overload that takes a ProgressListener.
            final Map<String, BeanConfig> replacedBeans = currentPageConfig.getOverriddenActions((ProgressListener) null);
            for (Map.Entry<String, BeanConfig> entry : replacedBeans.entrySet()) {
                replacedBeansMap.put(entry.getKey(), entry.getValue().getOrInstantiateBean());
            }
        }
    }

    public void initializeStyle(Style style) {
        // only styles that contain a form panel are initialized in the preview
        if (style instanceof FormPanelContainer) {
            super.initializeStyle(style);
        }
    }

    protected FormComponentInstallerContext getInstallerContext() {
        return applier.getInstallerContext();
    }

    protected StyleProvider getStyleConfigById(String styleId) {
        // An empty id becomes the GUI config's default style id; any other id is looked up as
        // given. styleId must not be null, because isEmpty is called on it.
        String effectiveId = !styleId.isEmpty() ? styleId: applier.getFrame().getProject().getInstallerGuiConfig().getDefaultStyleId();
        return applier.getFrame().getProject().getInstallerGuiConfig().findStyleById(effectiveId);
    }

    protected Context getContext() {
        return getInstallerContext();
    }
}
