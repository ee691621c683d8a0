package com.install4j.ui.views;

import com.install4j.concepts.AutoInitPage;
import com.install4j.ui.MainFrame;

/**
 * A page whose content is built in the steps createComponents, layoutComponents and
 * registerActions, then initialized by initView(false). It is told when it becomes active
 * (activated), when it is left (saveView) and when it is closed (cleanup).
 */
public abstract class ViewPanel extends AutoInitPage {

    protected ViewPanel(MainFrame frame, boolean lateInit) {
        super(frame, lateInit);
    }

    /**
     * Pages created without a frame (for the project report and the help pages) only lend their
     * editors and are not built.
     */
    @Override
    protected boolean shouldInit() {
        return getFrame() != null;
    }

    @Override
    protected void createContent() {
        super.createContent();
        createComponents();
        layoutComponents();
        registerActions();
        initView(false);
    }

    protected void createComponents() {
    }

    protected void layoutComponents() {
    }

    protected void registerActions() {
    }

    /**
     * Called with false once after the content is built, and with true on each later refresh.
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
            saveView();
        }
    }

    public void activated() {
    }

    /**
     * Writes pending edits back when the page is left.
     */
    public void saveView() {
    }

    @Override
    public void viewClosed() {
        super.viewClosed();
        cleanup();
    }

    protected void cleanup() {
    }
}
