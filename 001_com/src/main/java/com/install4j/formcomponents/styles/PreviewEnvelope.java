/*
 * Screen envelope that hosts the preview. It wraps a PreviewScreen, builds design-time form panels
 * from the given configs, and connects the applier's screen bean to the preview's installer
 * context. The constructor stores the fields and then calls init, which sets up either an
 * installer screen or a style; activate runs when the dialog window opens. Cancelling and the
 * style manager lookup are handed to the applier.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.Screen;
import com.install4j.api.styles.Style;
import com.install4j.config.beans.BeanConfig;
import com.install4j.runtime.beans.styles.StyleContextImpl;
import com.install4j.runtime.beans.styles.StyleManagerImpl;
import com.install4j.runtime.installer.frontend.FormPanel;
import com.install4j.runtime.installer.frontend.ScreenEnvelope;
import com.install4j.ui.MainFrame;

import java.util.Collections;
import java.util.List;

public class PreviewEnvelope extends ScreenEnvelope {
    private List<BeanConfig> configs;
    private FormComponentsApplier applier;
    private MainFrame frame;

    public PreviewEnvelope(List<BeanConfig> configs, FormComponentsApplier applier, String styleId, MainFrame frame) {
        super(new PreviewScreen(applier), styleId);
        this.applier = applier;
        this.frame = frame;
        this.configs = configs;
        // init is called here, after the fields are set, because createFormPanel and initFormPanel
        // read configs and applier.
        init();
    }

    public MainFrame getFrame() {
        return frame;
    }

    public List<BeanConfig> getConfigs() {
        return configs;
    }

    protected void init() {
        super.init();

        FormComponentInstallerContext installerContext = applier.getInstallerContext();
        VisualContainerBean bean = applier.getScreen();
        // An installer screen gets the context, plus the form panel and its environment if it is a
        // form panel container, and is then sent willActivate. A style gets the context and
        // willActivate. Any other bean is left untouched before fillScreen.
        if (bean instanceof InstallerScreen) {
            InstallerScreen installerScreen = (InstallerScreen) bean;
            installerScreen.setInstallerContext(installerContext);
            if (installerScreen instanceof FormPanelContainer) {
                ((FormPanelContainer) installerScreen).setFormPanel(getFormPanel(), getFormPanel().getFormEnvironment());
            }

            installerScreen.willActivate();
        } else if (bean instanceof Style) {
            Style style = (Style) bean;
            style.setContext(installerContext);
            style.willActivate();
        }
        fillScreen();
    }

    protected void initFormPanel() {
        super.initFormPanel();

        // Only styles get the form panel here, together with a style context holding placeholder
        // title and subtitle texts.
        if (applier.getScreen() instanceof Style) {
            Style style = (Style) applier.getScreen();
            if (style instanceof FormPanelContainer) {
                FormPanel formPanel = getFormPanel();
                ((FormPanelContainer) style).setFormPanel(formPanel, formPanel.getFormEnvironment());
            }
            style.setStyleContext(new StyleContextImpl(null, "[Title]", "[Subtitle]"));
        }
    }

    protected FormPanel createFormPanel() {
        return new DesignFormPanel(configs, applier, applier.getInstallerContext(), applier.getScreen());
    }

    protected FormPanel createEmptyFormPanel() {
        // Same applier, context and bean as createFormPanel, but with no configs.
        return new DesignFormPanel(Collections.emptyList(), applier, applier.getInstallerContext(), applier.getScreen());
    }

    protected void cancelWizard() {
        applier.setVisible(false);
    }

    public StyleManagerImpl getStyleManager() {
        return applier.getStyleManager();
    }

    /**
     * Runs once the window has opened. The screen or style is told it was activated first, then
     * the form panel.
     */
    public void activate() {
        VisualContainerBean bean = applier.getScreen();
        if (bean instanceof Screen) {
            ((Screen)bean).activated();
        } else if (bean instanceof Style) {
            ((Style)bean).activated();
        }
        getFormPanel().activated();
    }

}
