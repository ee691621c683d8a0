package com.install4j.runtime.installer.frontend;

import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.screens.Screen;
import com.install4j.api.styles.Style;
import com.install4j.runtime.beans.styles.StyleContextImpl;
import com.install4j.runtime.beans.styles.StyleManagerImpl;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds one screen in the installer window: its form panel and the screen style around it.
 * Subclasses call {@link #init()} once their own fields are set.
 */
public abstract class ScreenEnvelope extends JPanel {
    private final Screen screen;
    private final String styleId;
    private FormPanel formPanel;

    protected ScreenEnvelope(Screen screen, String styleId) {
        super(new BorderLayout());
        this.screen = screen;
        this.styleId = styleId;
    }

    public Screen getScreen() {
        return screen;
    }

    public String getStyleId() {
        return styleId;
    }

    public FormPanel getFormPanel() {
        return formPanel;
    }

    protected void init() {
        initFormPanel();
    }

    protected void initFormPanel() {
        formPanel = screen instanceof FormPanelContainer ? createFormPanel() : createEmptyFormPanel();
    }

    protected abstract FormPanel createFormPanel();

    protected abstract FormPanel createEmptyFormPanel();

    public abstract StyleManagerImpl getStyleManager();

    protected abstract void cancelWizard();

    /**
     * Puts the screen into its style; without a style the screen component is shown alone.
     */
    protected void fillScreen() {
        removeAll();
        Style style = getStyleManager().getStyleById(styleId);
        if (style == null) {
            add(screen.createComponent(), BorderLayout.CENTER);
        } else {
            style.setStyleContext(new StyleContextImpl(screen.createComponent(), screen.getTitle(), screen.getSubTitle()));
            add(style.createComponent(), BorderLayout.CENTER);
        }
        revalidate();
    }
}
