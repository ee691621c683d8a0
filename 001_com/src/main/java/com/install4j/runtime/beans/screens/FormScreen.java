/*
 * Holds the settings of a screen that displays a form: title, subtitle, anchors, fill flags,
 * navigation visibility and whether to scroll. The installer calls setFormPanel before
 * createComponent, which places that panel in the center of a BorderLayout panel and wraps it in a
 * JScrollPane when scrollable is true. The string getters pass the stored text through
 * replaceVariables. The setters keep the raw text, variables included.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.runtime.beans.SystemLoaded;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A screen that shows the form components configured for it. The installer hands in the form
 * panel before the component is created.
 */
public class FormScreen extends AbstractInstallerScreen implements FormPanelContainer, ScrollConfigurable, SystemLoaded {
    /**
     * Anchor and visibility values are kept as strings and start empty; variables in them are
     * resolved by the getters.
     */
    private String horizontalAnchor = "";
    private String verticalAnchor = "";
    private String visibilityForNavigationDirection = "";
    private String title = "";
    private String subTitle = "";
    private boolean fillHorizontal = true;
    private boolean fillVertical = true;
    /**
     * Backs both isScrollable and isScrollFormPanel, so the two always report the same value.
     */
    private boolean scrollable;
    /**
     * Null until setFormPanel runs; createComponent then returns an empty panel.
     */
    private JPanel formPanel;
    /**
     * Kept only for getFormEnvironment; createComponent does not use it.
     */
    private FormEnvironment formEnvironment;

    @Override
    public String getTitle() {
        // Variables are resolved on each call, so a changed variable value appears in the next
        // title read.
        return replaceVariables(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSubTitle() {
        return replaceVariables(subTitle);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public boolean isFillHorizontal() {
        return fillHorizontal;
    }

    public void setFillHorizontal(boolean fillHorizontal) {
        this.fillHorizontal = fillHorizontal;
    }

    @Override
    public boolean isFillVertical() {
        return fillVertical;
    }

    public void setFillVertical(boolean fillVertical) {
        this.fillVertical = fillVertical;
    }

    @Override
    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean isScrollFormPanel() {
        // Reads the same field as isScrollable, so setScrollable also controls this answer.
        return scrollable;
    }

    @Override
    public void setFormPanel(JPanel formPanel, FormEnvironment formEnvironment) {
        this.formPanel = formPanel;
        this.formEnvironment = formEnvironment;
    }

    public FormEnvironment getFormEnvironment() {
        return formEnvironment;
    }

    @Override
    public JComponent createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        if (formPanel != null) {
            // The scroll pane decision is made when the component is created; changing scrollable
            // afterwards does not rewrap a component that already exists.
            panel.add(scrollable ? new JScrollPane(formPanel) : formPanel, BorderLayout.CENTER);
        }
        return panel;
    }

    public String getHorizontalAnchor() {
        return replaceVariables(horizontalAnchor);
    }

    public void setHorizontalAnchor(String horizontalAnchor) {
        this.horizontalAnchor = horizontalAnchor;
    }

    public String getVerticalAnchor() {
        return replaceVariables(verticalAnchor);
    }

    public void setVerticalAnchor(String verticalAnchor) {
        this.verticalAnchor = verticalAnchor;
    }

    public String getVisibilityForNavigationDirection() {
        return replaceVariables(visibilityForNavigationDirection);
    }

    public void setVisibilityForNavigationDirection(String visibilityForNavigationDirection) {
        this.visibilityForNavigationDirection = visibilityForNavigationDirection;
    }
}
