/*
 * Installer screen given to the preview envelope. It takes its title, subtitle, fill, anchor and
 * scroll settings from the applier's screen bean and shows the form panel handed to it. Next
 * closes and disposes the dialog, previous does nothing, and the previous and cancel buttons are
 * hidden.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.beans.Anchor;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.screens.Screen;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PreviewScreen extends AbstractInstallerScreen implements FormPanelContainer {
    private JPanel formPanel;
    private FormComponentsApplier applier;

    public PreviewScreen(FormComponentsApplier applier) {
        this.applier = applier;
    }

    public void setFormPanel(JPanel formPanel, FormEnvironment formEnvironment) {
        // The environment argument is dropped, and getFormEnvironment returns null.
        this.formPanel = formPanel;
    }

    public boolean isScrollFormPanel() {
        // The cast assumes the applier's bean is a form panel container.
        return ((FormPanelContainer) getBean()).isScrollFormPanel();
    }

    public FormEnvironment getFormEnvironment() {
        return null;
    }

    public Bean getBean() {
        return applier.getScreen();
    }

    public JComponent createComponent() {
        // Returns the panel stored by setFormPanel, or null before that call.
        return formPanel;
    }

    public String getTitle() {
        VisualContainerBean bean = applier.getScreen();
        // A screen with an empty title shows a placeholder. Any other bean, such as a style, gets
        // the plain title placeholder.
        if (bean instanceof Screen) {
            String title = ((Screen) bean).getTitle();
            return title.isEmpty() ? "[Title has not yet been set]" : title;
        }
        return "[Title]";
    }

    public String getSubTitle() {
        VisualContainerBean bean = applier.getScreen();
        // Same fallback rules as getTitle, applied to the subtitle.
        if (bean instanceof Screen) {
            String subTitle = ((Screen) bean).getSubTitle();
            return subTitle.isEmpty() ? "[Subtitle has not yet been set]" : subTitle;
        }
        return "[Subtitle]";
    }

    public boolean isFillVertical() {
        return applier.getScreen().isFillVertical();
    }

    public boolean isFillHorizontal() {
        return applier.getScreen().isFillHorizontal();
    }

    public Anchor getAnchor() {
        return applier.getScreen().getAnchor();
    }

    public boolean next() {
        // Hiding first runs the applier's cleanup, then the dialog is disposed. The method returns
        // false.
        applier.setVisible(false);
        applier.dispose();
        return false;
    }

    @Override
    public boolean previous() {
        return false;
    }

    @Override
    public boolean isPreviousVisible() {
        return false;
    }

    @Override
    public boolean isCancelVisible() {
        return false;
    }
}
