/*
 * Main content panel: a column of wizard steps on the left and, on the right, a navigation bar
 * above the selected step's content. The constructor creates the views before laying them out and
 * registering listeners. Selecting a step updates the bar's title and description and clears the
 * frame status unless a build is being stopped. The other methods save, refresh, activate or reset
 * the steps together.
 */
package com.install4j.ui;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.view.View2;
import com.welneria.internal.gui.view.ViewContainer;
import com.install4j.api.Util;
import com.install4j.actions.StopBuildAction;
import com.install4j.concepts.BuildStep;
import com.install4j.concepts.CodeSigningStep;
import com.install4j.concepts.FilesStep;
import com.install4j.concepts.GeneralSettingsStep;
import com.install4j.concepts.IconPage;
import com.install4j.concepts.InstallerStep;
import com.install4j.concepts.LaunchersStep;
import com.install4j.concepts.MediaStep;
import com.install4j.concepts.WizardStep;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class RootViewPanel extends JPanel {

    public static final String NAME = "rootViewPanel";

    public static final Color PANEL_COLOR = BorderUtils.getPanelBackground();

    /**
     * 200 pixels on Windows, 220 elsewhere.
     */
    public static int getPanelWidth() {
        return 200 + (Util.isWindows() ? 0 : 20);
    }

    private MainFrame frame;

    private ViewContainer views;
    private NavigationBar navigationBar;
    private static final String INTRODUCTION_KEY = "install4j.introduction";

    public RootViewPanel(MainFrame frame) {
        this.frame = frame;

        createViews();
        layoutComponents();
        addListeners();
    }

    public String getIntroductionKey() {
        // Uses the selected step's concept id, falling back to the general introduction key when
        // it is null.
        return Objects.requireNonNullElse(((WizardStep) views.getSelectedView().resolveDelegate()).getConceptId(), INTRODUCTION_KEY);
    }

    public <T extends IconPage> T getView(Class<T> type) {
        return type.cast(views.getView(type));
    }

    public void revalidateAll() {
        // The shown view writes its pending edits back before the views are read again.
        views.getSelectedView().save();
        for (View2 view : views.getViews()) {
            ((WizardStep) view).refresh();
        }
    }

    /**
     * Deactivates every step before the container is reset; the status is kept while a build stop
     * is in progress.
     */
    public void resetViews() {
        for (View2 view : views.getViews()) {
            ((WizardStep) view).setActive(false);
        }
        views.reset();

        if (!frame.getAction(StopBuildAction.class).isStopping()) {
            frame.clearStatus();
        }
    }

    public void enableAll() {
        for (View2 view : views.getViews()) {
            ((WizardStep) view).setActive(true);
        }
    }

    private void createViews() {
        views = new ViewContainer(getPanelWidth());
        
        // The steps are added in one batch between startBatch and finishBatch.
        views.startBatch();
        views.addView(new GeneralSettingsStep(frame));
        views.addView(new FilesStep(frame));
        views.addView(new LaunchersStep(frame));
        views.addView(new InstallerStep(frame));
        views.addView(new MediaStep(frame));
        views.addView(new CodeSigningStep(frame));
        views.addView(new BuildStep(frame));
        views.finishBatch();

        navigationBar = new NavigationBar(this);
    }

    private void layoutComponents() {
        // Two columns with an 8-pixel gap: the step list spans all rows at the left, and the
        // growing right column holds the decorated view panel.
        setLayout(new MigLayout("insets 0", "[]8[grow]"));

        add(views, "spany, growy");

        JPanel viewPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        viewPanel.setBackground(BorderUtils.getPanelBackground());
        viewPanel.add(navigationBar, "growx");
        viewPanel.add(views.getContentComponent(), "newline 0, grow, push");

        BorderUtils.decoratePanel(viewPanel);
        add(viewPanel, "grow, push");

        setName(NAME);
        setOpaque(false);
    }

    private void addListeners() {
        views.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // resolveDelegate is applied before the cast, so the title and description come
                // from the step behind the selected view.
                WizardStep selectedView = (WizardStep) views.getSelectedView().resolveDelegate();
                navigationBar.setTexts(selectedView.getViewTitle(), selectedView.getDescription());
                if (!frame.getAction(StopBuildAction.class).isStopping()) {
                    frame.clearStatus();
                }
            }
        });

        views.initSelection();
        views.getSelectedView();
    }

    public ViewContainer getViewContainer() {
        return views;
    }

    public void setProgressVisible(boolean value) {
        // Enables navigation when value is true and disables it when false.
        navigationBar.setNavigationEnabled(value);
    }
}
