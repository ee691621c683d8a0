package com.install4j.variables.editor;

import com.welneria.internal.gui.view.View2;
import com.welneria.internal.util.ModificationListener;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.ui.MainFrame;

import javax.swing.JButton;

/**
 * The variable tree with the tabs for the selected variable next to it. T is the type of the
 * variable tree; subclasses extend the raw type, so the handler casts of the tabs accept them.
 */
public abstract class VariableSelectionPanel<T extends ConfigTreePanel> extends DefinitionPanel<Object, T> {

    private static final String EDITOR_CARD = "variableEditor";

    private VariablePropertiesEditor editor;

    protected VariableSelectionPanel(MainFrame project, View2 view, ModificationListener modificationListener) {
        super(project, view, modificationListener);
        buildUI();
    }

    /**
     * The tabs for the selected variable.
     */
    protected abstract VariablePropertiesEditor createTreePanel();

    @Override
    protected T createTree() {
        return createPane();
    }

    /**
     * The variable tree; subclasses override either this or createTree.
     */
    protected T createPane() {
        throw new UnsupportedOperationException("createTree or createPane must be overridden");
    }

    @Override
    protected JButton createNewContentButton() {
        return createAddButton();
    }

    protected JButton createAddButton() {
        return super.createNewContentButton();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        editor = createTreePanel();
        getCardPanel().add(editor, EDITOR_CARD);
    }

    @Override
    protected String getNoSelectionMessage() {
        return "Select a variable to edit it.";
    }

    @Override
    public void populateContent(ConfigTreeNode node) {
        onObjectSelected(node);
    }

    public void onObjectSelected(ConfigTreeNode node) {
        if (node instanceof ConfigNode) {
            selectVariable(((ConfigNode<?>) node).getConfig());
        } else {
            clearSelection();
        }
    }

    @SuppressWarnings("unchecked")
    protected void selectVariable(Object variable) {
        switchEditor(variable, editor);
        editor.setConfiguration(variable);
        showCard(EDITOR_CARD);
    }

    protected void clearSelection() {
        showNoSelection();
    }

    /**
     * The variable tree.
     */
    public T getSelectedNode() {
        return getTree();
    }

    /**
     * Adds the variable button to text fields of the tabs.
     */
    public MainFrame getTextFieldDecorator() {
        return getProject();
    }
}
