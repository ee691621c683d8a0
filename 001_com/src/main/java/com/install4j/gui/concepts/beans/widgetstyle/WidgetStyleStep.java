/*
 * Defines the widget style step of the configuration UI as a bean table over WidgetStyleConfig. It
 * reads and writes the installer GUI configuration's widget style list through getBeans and
 * setBeans. Editing of the selected style goes to a WidgetStyleEditor, and list actions go to a
 * WidgetStyleActions; both are built with this step as their owner.
 */
package com.install4j.gui.concepts.beans.widgetstyle;

import com.welneria.internal.annotations.Localizable;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.InstallerStep;
import com.install4j.gui.beantree.AbstractBeanTablePanel;
import com.install4j.gui.beantree.BeanListPanel;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.util.List;

public class WidgetStyleStep extends AbstractBeanTablePanel<WidgetStyleConfig> {

    public static final String WIDGET_STYLES_TITLE = "Widget Styles";
    /**
     * Computed once, when the class is initialized, from the untranslated title constant above.
     */
    public static final String LOCALIZED_TITLE = InstallerStep.localize(WIDGET_STYLES_TITLE);

    public static final String BEANS_KEY = "install4j.concepts.widgetStyles";

    public WidgetStyleStep(MainFrame frame, boolean portable) {
        super(frame, portable);
    }

    @Override
    protected List<BeanConfig> getBeans() {
        return getGuiConfig().getWidgetStyles();
    }

    @Override
    protected void setBeans(List<BeanConfig> beans) {
        getGuiConfig().setWidgetStyles(beans);
    }

    @Override
    protected Class<WidgetStyleConfig> getBeanClass() {
        return WidgetStyleConfig.class;
    }

    @Override
    protected BeanPanel<WidgetStyleConfig> createBeanPanel() {
        return new WidgetStyleEditor(this);
    }

    @Override
    @Localizable
    protected String getEmptyText() {
        return "Style groups allow you to group styles for organizational purposes";
    }

    @Override
    protected BeanListPanel getBeanListPanel() {
        // A new WidgetStyleActions is built on each call. createModel calls this method too, so it
        // also gets a fresh instance each time.
        return new WidgetStyleActions(this);
    }

    @Override
    protected ConfigType getBeanListPanelMode() {
        // WIDGET_STYLE matches the root config type that WidgetStyleEditor reports.
        return ConfigType.WIDGET_STYLE;
    }

    @Override
    public String getConceptId() {
        // The same key is public as BEANS_KEY, so callers can match this step by concept id
        // without an instance.
        return BEANS_KEY;
    }

    @Override
    public String getTitle() {
        // Returns the untranslated title, not LOCALIZED_TITLE.
        return WIDGET_STYLES_TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you configure the widget styles for installer applications. Widget styles are selected for each screen style and can be overridden for individual form components.";
    }

    @Override
    protected String getPanelTitle() {
        return "Please select a widget style";
    }

    @Override
    protected BeanTreeTableSelector createModel() {
        return getBeanListPanel();
    }
}
