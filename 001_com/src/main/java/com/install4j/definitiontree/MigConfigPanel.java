/*
 * Config tab page laid out by MigLayout in one wrapping column with no insets; createContent runs
 * right after the layout is set, during construction.
 */
package com.install4j.definitiontree;

import net.miginfocom.swing.MigLayout;

public abstract class MigConfigPanel<C extends Object, T extends ConfigTreePanel> extends ConfigPanelBase<C,T> {
    public MigConfigPanel(TabbedConfigPanel<C,T> tabPanel) {
        super(tabPanel);
    }

    @Override
    public void updateView() {
    }

    protected void notifyChanged() {
        modified();
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setLayout(new MigLayout("insets 0, wrap", "[]"));
        createContent();
    }

    protected void createContent() {
    }
}
