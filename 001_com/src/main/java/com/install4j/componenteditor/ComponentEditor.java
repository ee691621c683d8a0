package com.install4j.componenteditor;

import com.install4j.config.tree.TreeItem;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.ui.configtree.nodes.ConfigObjectTreeNode;
import com.install4j.ui.configtree.nodes.ConfigurationTreeNode;
import com.install4j.wizard.concepts.ComponentsStep;

/**
 * The installation components page: the component tree and the tabs of the selected component
 * or folder.
 */
public class ComponentEditor extends DefinitionPanel<TreeItem, ComponentTreePanel> {

    private static final String COMPONENT_CARD = "component";
    private static final String FOLDER_CARD = "folder";

    private ComponentsPage componentsPage;
    private ComponentFolderPanel folderPanel;

    public ComponentEditor(ComponentsStep step) {
        super(step.getFrame(), step, step);
        buildUI();
    }

    @Override
    protected ComponentTreePanel createTree() {
        return new ComponentTreePanel(this);
    }

    @Override
    protected String getNoSelectionMessage() {
        return "Select a component or a folder to edit its properties.";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        componentsPage = new ComponentsPage(this);
        folderPanel = new ComponentFolderPanel(this);
        getCardPanel().add(componentsPage, COMPONENT_CARD);
        getCardPanel().add(folderPanel, FOLDER_CARD);
    }

    @Override
    public void populateContent(ConfigTreeNode node) {
        if (node instanceof ConfigObjectTreeNode) {
            switchEditor(((ConfigObjectTreeNode) node).getConfig(), componentsPage);
            componentsPage.setConfig(((ConfigObjectTreeNode) node).getConfig());
            showCard(COMPONENT_CARD);
        } else if (node instanceof ConfigurationTreeNode) {
            switchEditor(((ConfigurationTreeNode) node).getConfig(), folderPanel);
            folderPanel.setConfig(((ConfigurationTreeNode) node).getConfig());
            showCard(FOLDER_CARD);
        } else {
            showNoSelection();
        }
    }

    public ComponentTreePanel getMainComponent() {
        return getTree();
    }

    /**
     * Reads the component tree from the project again.
     */
    public void reload() {
        reload(false);
    }

    /**
     * Writes pending edits and the tree to the project.
     */
    public void commitChanges() {
        flushChanges();
    }

    /**
     * As the page's other editors: a page is disabled when the window's project is replaced and
     * then reads the tree of the new project; enabling it only updates the tree.
     */
    public void setPageActive(boolean active) {
        reload(active);
    }
}
