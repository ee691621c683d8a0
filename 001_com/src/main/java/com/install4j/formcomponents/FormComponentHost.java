/*
 * Shared behaviour for editor pages that can host a form-components panel. Implementers supply the
 * panel, bean, editor context and customizer hook, and the default methods wire these together.
 * initBean points the panel at a new screen config, addFormComponentCustomizer installs the panel
 * as customizer, and navigateTo forwards a tree path to it. getInheritedWidgetStyleId resolves
 * which widget style applies when none is set explicitly. The customizer and navigation defaults
 * act only when the bean's instance is a FormPanelContainer.
 */
package com.install4j.formcomponents;

import com.install4j.api.screens.FormPanelContainer;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.PrefixedName;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.gui.configtree.TreeItem;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface FormComponentHost {
	FormComponentsPanel getFormComponentPanel();

	BeanConfig<?> getBean();

	void setCustomizerComponent(JComponent formComponentPanel);

    ElementEditorPanel getContext();

	FormComponentAccess getFormComponentsView();

	BeanMode addCustomizerTabs();

	/**
	 * Resets the panel only when a different screen is passed, so repeated calls with the same
	 * config do not reload it. A config that is not a ComponentHolder throws.
	 */
	default void initBean(BeanConfig config) {
		FormComponentsPanel panel = getFormComponentPanel();
		if (panel != null) {
			ComponentHolder screenConfig = (ComponentHolder) config;
 			// Identity comparison, so an equal but distinct config object still triggers a reset.
 			if (screenConfig != panel.getScreenConfig()) {
				ElementEditorPanel context = getContext();
				// The panel receives the style container currently selected in the editor model
				// together with the screen.
				panel.setConfigs(screenConfig, context.getModel().getSelectedStyleContainer());
			}
		}
	}

	/**
	 * Always returns true, whether or not anything was applied; an empty path or a non-container
	 * bean leaves the panel untouched.
	 */
	default boolean navigateTo(List<TreeItem> path) {
        if (!path.isEmpty() && isFormComponentContainer()) {
            FormComponentsPanel formComponentPanel = getFormComponentPanel();
            formComponentPanel.applyFormComponents(path);
        }
        return true;
    }

	default boolean isFormComponentContainer() {
		// Tests the runtime bean instance, not the config object, against FormPanelContainer.
		return getBean().getOrInstantiateBean() instanceof FormPanelContainer;
	}

	default void addFormComponentCustomizer() {
		if (isFormComponentContainer()) {
			// The panel is assigned to a JComponent here, so the panel itself becomes the
			// customizer component.
			JComponent formComponentPanel = getFormComponentPanel();
			setCustomizerComponent(formComponentPanel);
		}
	}

	/**
	 * Resolution order is the explicit style selection, then the project's default style; if that
	 * yields an empty qualified name, the GUI config's default widget style id is used.
	 */
	default String getInheritedWidgetStyleId() {
		ElementEditorPanel elementEditorPanel = getContext();
		PrefixedName selectedStyle = findWidgetStyle(elementEditorPanel);
		InstallerGuiConfig config = elementEditorPanel.getInstallerConfig().getInstallerGuiConfig();

		if (selectedStyle != null) {
			String widgetStyleId = selectedStyle.getQualifiedName();
			if (!widgetStyleId.isEmpty()) {
				return widgetStyleId;
			}
		}

        return config.getDefaultWidgetStyleId();
    }

	@Nullable
	private PrefixedName findWidgetStyle(ElementEditorPanel elementEditorPanel) {
		PrefixedName selectedStyle = elementEditorPanel.getModel().getStyleSelection();
		if (selectedStyle != null) {
			return selectedStyle;
		}

		InstallerGuiConfig config = getContext().getInstallerConfig().getInstallerGuiConfig();
		StyleConfig defaultStyle = config.findStyleById(config.getDefaultStyleId());
		if (defaultStyle != null) {
			// Wraps the default style with a null prefix so the caller handles both cases through
			// getQualifiedName.
			return new PrefixedName(defaultStyle, null);
		}

        // Null when there is neither a selection nor a resolvable default style; the caller then
        // falls back to the default widget style id.
        return null;
    }
}
