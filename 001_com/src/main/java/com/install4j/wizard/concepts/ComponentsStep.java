/*
 * A wizard page whose whole area is one component editor, created in setupScroll and placed by
 * applyStyle, so setupScroll has to run first. Page lifecycle calls reach the editor after the
 * superclass has run. refresh calls its reload, onRefresh calls commitChanges, and an enabled
 * change is passed to setPageActive. stopEditing stops editing in the editor's main tree panel.
 */
package com.install4j.wizard.concepts;

import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.componenteditor.ComponentEditor;
import com.install4j.componenteditor.ComponentTreePanel;

import net.miginfocom.swing.MigLayout;

public class ComponentsStep extends AutoInitPage {

    public static final String TITLE = "Installation Components";
    private static final String FILE_GROUPS_KEY = "install4j.concepts.fileGroups";

    /**
     * Null until setupScroll assigns it; every lifecycle override below dereferences it.
     */
    private ComponentEditor componentTree;

    public ComponentsStep(MainFrame mainFrame, boolean inline) {
        super(mainFrame, inline);
    }

    public ComponentTreePanel getComponentTree() {
        return componentTree.getMainComponent();
    }

    /**
     * Left empty because this page binds no fields of its own.
     */
    @Override
    protected void refreshBindings() {
    }

    @Override
    public void refresh() {
        super.refresh();
        componentTree.reload();
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you can optionally define installation components that the user can choose for installation. If you don't define any components, all files in the distribution tree will be installed. The component tree is drag-and-drop enabled.";
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);
        componentTree.setPageActive(enable);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        componentTree.commitChanges();
    }

    @Override
    public String getConceptId() {
        return FILE_GROUPS_KEY;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        componentTree = new ComponentEditor(this);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // One growing cell with no insets, so the editor fills the page.
        setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        add(componentTree, "grow");
    }

    @Override
    public void stopEditing() {
        super.stopEditing();
        componentTree.getMainComponent().stopEditing();
    }
}
