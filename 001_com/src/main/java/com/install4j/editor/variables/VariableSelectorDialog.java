package com.install4j.editor.variables;

import com.welneria.internal.gui.registry.RegistryDialog;
import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.ValueNode;
import com.install4j.compilervariables.ui.CompilerVariablesDialog;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.gui.env.LocalEnvVariablesEditor;
import com.install4j.gui.i18n.I18nMessageDialog;
import com.install4j.gui.response.ResponseFileDialog;
import com.install4j.launcher.dialog.LauncherRuntimeVariableDialog;
import com.install4j.ui.MainFrame;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Dialog that selects a variable of one scope. Scopes with editable variables show an edit button
 * that opens the scope's editor.
 */
public abstract class VariableSelectorDialog extends RegistryDialog<Object> {

    private final MainFrame frame;
    private boolean hideSystemVariables;
    private JButton editButton;
    private ValueContext selectedVariable;

    /**
     * The selector for the scope; the caller caches it per window and scope.
     */
    public static VariableSelectorDialog create(Window parent, MainFrame frame, VariableScope scope) {
        if (scope == VariableScope.COMPILER) {
            return new CompilerVariablesDialog(parent, frame);
        } else if (scope == VariableScope.INSTALLER_RUNTIME) {
            return new ResponseFileDialog(parent, frame);
        } else if (scope == VariableScope.I18N) {
            return new I18nMessageDialog(parent, frame);
        } else if (scope == VariableScope.LAUNCHER_RUNTIME) {
            return new LauncherRuntimeVariableDialog(parent, frame);
        } else if (scope == VariableScope.RUNTIME_ENVIRONMENT) {
            return new LocalEnvVariablesEditor(parent, frame);
        }
        throw new IllegalArgumentException("No variable selector for " + scope);
    }

    protected VariableSelectorDialog(Window parent, MainFrame frame) {
        super(parent);
        this.frame = frame;
        initDialog();
    }

    public MainFrame getFrame() {
        return frame;
    }

    /**
     * The scope of the offered variables.
     */
    protected abstract VariableScope getSelectedLabel();

    /**
     * The value shown for the variable with this name, "" for an empty value, null for none.
     */
    protected abstract String formatValue(String key);

    /**
     * Whether the values of the variables are shown.
     */
    protected abstract boolean collectSelectedValues();

    /**
     * Whether the variables can be edited through the edit button.
     */
    protected abstract boolean collectSelectedNodes();

    /**
     * Opens the editor of the scope's variables.
     */
    protected void editValue() {
    }

    public boolean isHideSystemVariables() {
        return hideSystemVariables;
    }

    public ValueContext selectValue(boolean hideSystemVariables) {
        return setSelectionMultiple(hideSystemVariables);
    }

    public ValueContext selectVariable(boolean hideSystemVariables) {
        return setSelectionMultiple(hideSystemVariables);
    }

    /**
     * Shows the dialog and returns the selected variable, or null if it was canceled.
     */
    public ValueContext setSelectionMultiple(boolean hideSystemVariables) {
        this.hideSystemVariables = hideSystemVariables;
        reloadTree();
        return (ValueContext) selectOne();
    }

    public Object getSelectedItem() {
        return getSelectedValue();
    }

    protected void reloadTree() {
        ((VariableTreeModel) getModel()).rebuild();
        if (isAutoExpand()) {
            for (int i = 0; i < getTree().getRowCount(); i++) {
                getTree().expandRow(i);
            }
        }
    }

    /**
     * Drops the tree, for example after another project was loaded. It is built again on the
     * next selection.
     */
    public void refresh() {
        ((RegistryNode) getModel().getRoot()).removeAllChildren();
        getModel().reload();
    }

    protected JButton getEditButton() {
        return editButton;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        editButton = new JButton("Edit ...");
        editButton.setVisible(collectSelectedNodes());
        editButton.addActionListener(e -> editValue());
    }

    @Override
    protected JPanel createHeaderPanel() {
        JPanel panel = super.createHeaderPanel();
        panel.add(editButton, "gapleft rel:push");
        return panel;
    }

    @Override
    protected String getTitleText() {
        return String.valueOf(getSelectedLabel());
    }

    @Override
    protected String getHeaderText() {
        return getSelectedLabel() + ":";
    }

    @Override
    protected String getItemSuffix() {
        return "variable";
    }

    protected String getEmptyValueText() {
        return "";
    }

    protected int getEmptyValueStyle() {
        return Font.ITALIC;
    }

    protected Color getEmptyValueColor() {
        return Color.GRAY;
    }

    protected String getDefaultValueTitle() {
        return "Value";
    }

    /**
     * Appends the value of the variable to its tree label.
     */
    protected void appendValueLabel(StyledLabelBuilder builder, ValueContext value) {
        String text = formatValue(value.getName());
        if (text == null) {
            return;
        }
        if (text.isEmpty()) {
            builder.add(" " + getEmptyValueText(), getEmptyValueStyle(), getEmptyValueColor());
        } else {
            builder.add(" " + text, Font.PLAIN, Color.GRAY);
        }
    }

    @Override
    protected void onValueSelected(ValueNode<Object> item) {
        ValueNode<?> node = item;
        selectedVariable = node instanceof VariableNode ? ((VariableNode) node).getVariable() : null;
    }

    @Override
    protected String formatDetail(String label) {
        if (selectedVariable != null && collectSelectedValues()) {
            String value = formatValue(selectedVariable.getName());
            if (value != null) {
                return label + "\n\n" + getDefaultValueTitle() + ": " + (value.isEmpty() ? getEmptyValueText() : value);
            }
        }
        return label;
    }

    @Override
    protected CellRenderer createRenderer() {
        return new VariableCellRenderer();
    }

    /**
     * Shows a variable node with its icon, its name and, if values are shown, its value.
     */
    protected class VariableCellRenderer extends CellRenderer {
        @Override
        protected void customizeStyledLabel(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.customizeStyledLabel(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof VariableNode) {
                VariableNode node = (VariableNode) value;
                clearStyleRanges();
                StyledLabelBuilder builder = new StyledLabelBuilder();
                builder.add(node.toString());
                if (collectSelectedValues()) {
                    appendValueLabel(builder, node.getVariable());
                }
                builder.configure(this);
                setIcon(node.getIcon() != null ? node.getIcon() : getSelectedLabel().getIcon());
            }
        }
    }
}
