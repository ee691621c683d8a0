/*
 * Defines the screen style step of the configuration UI as a bean table over StyleConfig. It reads
 * and writes the installer GUI configuration's style list. The selected style is edited in a
 * ScreenStyleEditor, and list actions are handled in a ScreenStyleActions; both are owned by this
 * step.
 */
package com.install4j.screenstyle;

import com.welneria.internal.annotations.Localizable;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.StyleConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.InstallerStep;
import com.install4j.gui.beantree.AbstractBeanTablePanel;
import com.install4j.gui.beantree.BeanListPanel;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.util.List;

public class ScreenStyleStep extends AbstractBeanTablePanel<StyleConfig> {

    public static final String SCREEN_STYLES_TITLE = "Screen Styles";
    /**
     * Computed once, at class initialization, from the untranslated title.
     */
    public static final String LOCALIZED_TITLE = InstallerStep.localize(SCREEN_STYLES_TITLE);

    public static final String BEANS_KEY = "install4j.beans.screenStyles";

    public ScreenStyleStep(MainFrame frame, boolean portable) {
        super(frame, portable);
    }

    @Override
    protected List<BeanConfig> getBeans() {
        return getGuiConfig().getStyles();
    }

    @Override
    protected void setBeans(List<BeanConfig> beans) {
        getGuiConfig().setStyles(beans);
    }

    @Override
    protected Class<StyleConfig> getBeanClass() {
        return StyleConfig.class;
    }

    @Override
    protected BeanPanel<StyleConfig> createBeanPanel() {
        return new ScreenStyleEditor(this);
    }

    @Override
    @Localizable
    protected String getEmptyText() {
        return "Style groups allow you to group styles for organizational purposes";
    }

    @Override
    protected BeanListPanel getBeanListPanel() {
        // Returns a new ScreenStyleActions on each call. createModel goes through here too and
        // also gets a fresh instance.
        return new ScreenStyleActions(this);
    }

    @Override
    protected ConfigType getBeanListPanelMode() {
        // STYLE matches the root config type that ScreenStyleEditor reports.
        return ConfigType.STYLE;
    }

    @Override
    public String getConceptId() {
        // BEANS_KEY is public, so callers can match this step by concept id without an instance.
        return BEANS_KEY;
    }

    @Override
    public String getTitle() {
        // Returns the untranslated title, not LOCALIZED_TITLE.
        return SCREEN_STYLES_TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you configure the screen styles that can be applied to installer applications, screen groups and single screens. A screen style is a graphical envelope that embeds the screen content and adds navigation controls.";
    }

    @Override
    protected String getPanelTitle() {
        return "Please select a screen style";
    }

    @Override
    protected BeanTreeTableSelector createModel() {
        return getBeanListPanel();
    }
}
