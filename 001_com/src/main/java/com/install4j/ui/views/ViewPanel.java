package com.install4j.ui.views;

import com.install4j.concepts.AutoInitPage;
import com.install4j.ui.MainFrame;

/**
 * A page whose content is built in the steps createComponents, layoutComponents and
 * registerActions, then initialized by initView(false), again when the window's project is
 * replaced. It is told when it becomes active (activated) and when it is closed (cleanup).
 */
public abstract class ViewPanel extends AutoInitPage {
    private Object viewProject;

    protected ViewPanel(MainFrame frame, boolean lateInit) {
        super(frame, lateInit);
    }

    /**
     * Pages created without a frame (for the project report and the help pages) are built, so
     * their editors find the selector model, but not initialized from a project.
     */
    @Override
    protected void createContent() {
        super.createContent();
        createComponents();
        layoutComponents();
        registerActions();
        if (getFrame() != null) {
            initView(false);
        }
    }

    protected void createComponents() {
    }

    protected void layoutComponents() {
    }

    protected void registerActions() {
    }

    /**
     * Called with false after the content is built and for each new project of the window, and
     * with true on each later refresh.
     */
    protected void initView(boolean fireEvent) {
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        initView(true);
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        if (enabled) {
            activated();
        } else {
            // Pages are disabled once when built and whenever the window's project is replaced:
            // then the page loads the new project instead of writing the old one's rows into it.
            if (viewProject != null && viewProject != getFrame().getProject()) {
                initView(false);
            }
            viewProject = getFrame().getProject();
        }
    }

    public void activated() {
    }

    /**
     * Writes pending edits back when the page is left.
     */
    public void saveView() {
    }

    /**
     * The navigation saves a view when it is left and before the project is saved, built or
     * reported.
     */
    @Override
    public void save() {
        saveView();
    }

    @Override
    public void viewClosed() {
        super.viewClosed();
        cleanup();
    }

    protected void cleanup() {
    }
}
