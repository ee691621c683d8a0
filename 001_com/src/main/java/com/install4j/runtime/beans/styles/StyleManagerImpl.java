/*
 * getStyleById turns a style id into a ready Style in a fixed order. It looks up the
 * StyleProvider, collects the replaced beans for that provider and uses the bean stored under the
 * same id if it is a Style, otherwise the provider's own style. A FormPanelContainer style then
 * gets a new form panel, and the context is set last. Subclasses supply the lookup, form panel,
 * replaced beans and context. The top-level style is only stored and returned.
 */
package com.install4j.runtime.beans.styles;

import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.styles.Style;
import com.install4j.api.styles.StyleManager;
import com.install4j.runtime.installer.config.StyleProvider;
import com.install4j.runtime.installer.frontend.FormPanel;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the styles of an installer from their configurations. A bean that replaces a style on
 * the current page is used instead of the configured one. Styles with a form get their form panel.
 */
public abstract class StyleManagerImpl implements StyleManager {
    /**
     * Set and read only through its accessors; getStyleById does not use it.
     */
    private Style topLevelStyle;

    protected abstract StyleProvider getStyleConfigById(String styleId);

    protected abstract FormPanel createStyleFormPanel(Style parentStyle, String styleId);

    protected abstract void collectReplacedBeans(StyleProvider page, Map<String, Bean> replacedBeansMap);

    protected abstract Context getContext();

    /**
     * Ignores styleId and delegates to getContext().
     */
    protected Context getContext(String styleId) {
        return getContext();
    }

    @Override
    public Style getStyleById(String styleId) {
        StyleProvider styleProvider = getStyleConfigById(styleId);
        // An unknown id returns null before any replacement lookup or form panel is made.
        if (styleProvider == null) {
            return null;
        }
        // A new map on every call, so replacements found for one lookup do not carry over to the
        // next.
        Map<String, Bean> replacedBeans = new HashMap<>();
        collectReplacedBeans(styleProvider, replacedBeans);
        Bean replacement = replacedBeans.get(styleId);
        // When no bean is stored under the id, or the bean is not a Style, the provider's style is
        // used.
        Style style = replacement instanceof Style ? (Style)replacement : styleProvider.getStyle();
        if (style instanceof FormPanelContainer) {
            // The panel is created for the style actually chosen, replacement included, and its
            // form environment is passed along with it.
            FormPanel formPanel = createStyleFormPanel(style, styleId);
            ((FormPanelContainer)style).setFormPanel(formPanel, formPanel.getFormEnvironment());
        }
        // Runs after any form panel has been set.
        initializeStyle(style);
        return style;
    }

    public void initializeStyle(Style style) {
        style.setContext(getContext());
    }

    public Style getTopLevelStyle() {
        return topLevelStyle;
    }

    public void setTopLevelStyle(Style topLevelStyle) {
        this.topLevelStyle = topLevelStyle;
    }
}
