/*
 * Variable picker for installer runtime variables, scoped to one application. It has a header row
 * with a label and an edit button, an application combo, and two tabs: a "Predefined Variables"
 * tree from BoundVariablesModel and a "Bound Variables" list from BoundVariableListPanel. The
 * combo's current application drives both tabs. Changing it reloads the tree, and the bound list
 * loads that application's bindings whenever its tab is showing. Which tab is showing decides the
 * selected value and the OK button state. setSelectionMultiple refills the combo from the project
 * and restores the application given to setSelectedApplication; refresh clears the combo, the
 * bound list and the edit dialog's state.
 */
package com.install4j.gui.response;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.EnhancedComboBox;
import com.welneria.internal.gui.TabbedPane;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.ValueState;
import com.install4j.config.variables.AllowedValue;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.ShowIdsOption2;
import com.install4j.editor.variables.VariableNode;
import com.install4j.editor.variables.VariableSelectorDialog;
import com.install4j.variables.editor.binding.BoundVariableListPanel;
import com.install4j.variables.editor.binding.BoundVariableSelectionListener;
import com.install4j.editor.application.ScreenTreeRenderers;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.EnumSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import net.miginfocom.swing.MigLayout;

public class ResponseFileDialog extends VariableSelectorDialog implements BoundVariableSelectionListener {
    /**
     * Application to preselect the next time the combo is filled. It is set by
     * setSelectedApplication and cleared by refresh, and it is separate from the combo's current
     * item, which getSelectedApplication returns.
     */
    private ApplicationConfig selectedApplication;
    private JTabbedPane tabbedPane;
    private EnhancedComboBox<ApplicationConfig> applicationCombo;
    private BoundVariableListPanel boundPanel;
    /**
     * Created on the first edit and reused afterwards; refresh clears its state.
     */
    private InstallerVariablesDialog editDialog;


    public ResponseFileDialog(Window parent, MainFrame frame) {
        super(parent, frame);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null selection, such as an empty combo, skips the reload because the tree model needs
        // a non-null application.
        if (e.getSource() == applicationCombo) {
            if (applicationCombo.getSelectedItem() != null) {
                reloadTree();
            }
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected void reloadTree() {
        // Bindings are reloaded only while their tab is showing. Otherwise the tab's change
        // listener loads them when the user switches to it.
        super.reloadTree();
        if (tabbedPane.getSelectedComponent() == boundPanel) {
            boundPanel.loadBindings(getSelectedApplication());
        }
    }

    @Override
    protected boolean isAutoExpand() {
        return true;
    }

    @Override
    protected VariableScope getSelectedLabel() {
        return VariableScope.INSTALLER_RUNTIME;
    }

    @Override
    protected String formatValue(String key) {
        InstallerVariable variable = (InstallerVariable) getSelectedApplication().getVariableSet().findVariable(key);
        // Returns "" both for names the application's variable set does not contain and for
        // variables whose value state is UNDEFINED.
        if (variable != null && variable.getValueState() != ValueState.UNDEFINED) {
            return variable.getValue();
        }
        return "";
    }

    @Override
    protected void appendValueLabel(StyledLabelBuilder builder, ValueContext value) {
        // Puts the type before the value, for example "java.lang.String: " followed by the value.
        // This assumes every value here is a InstallerVariable.
        Class<?> variableType = ((InstallerVariable) value).getJavaType();
        if (variableType != null) {
            builder.add(variableType.getCanonicalName()+": ", ButtonSizes.TYPE_STYLE);
        }
        super.appendValueLabel(builder, value);
    }

    /**
     * Returns the application selected in the combo. Tree building and
     * editing depend on it being non-null.
     */
    public ApplicationConfig getSelectedApplication() {
        return (ApplicationConfig) applicationCombo.getSelectedItem();
    }

    @Override
    protected RegistryTreeModel createModel() {
        return new BoundVariablesModel(this);
    }

    @Override
    protected boolean collectSelectedValues() {
        return true;
    }

    @Override
    protected boolean collectSelectedNodes() {
        return true;
    }

    @Override
    public void updateOkButtonState() {
        // Callback from the bound list when its selection changes.
        updateOkButton();
    }

    @Override
    public void confirmSelection() {
        // Confirmation from the bound list has the same effect as pressing OK.
        doOk();
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        applicationCombo = new EnhancedComboBox<>();
        // The combo renderer adds each application's icon to its label.
        applicationCombo.setRenderer(new VariableComboRenderer());

        // Passing this as the listener lets the bound list call updateOkButtonState and
        // confirmSelection on the dialog.
        boundPanel = new BoundVariableListPanel(new ShowIdsOption2(false), null, this);
    }


    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        applicationCombo.addActionListener(this);
    }

    @Override
    protected JPanel createHeaderPanel() {
        // No separate header panel is built; createCenterPanel places the scope label and the edit
        // button itself.
        return null;
    }

    @Override
    protected void editValue() {
        if (editDialog == null) {
            editDialog = new InstallerVariablesDialog(getFrame(), this);
        }
        // The context is set on every opening so the dialog always edits the application currently
        // selected in the combo.
        editDialog.setContext(getSelectedApplication());
        editDialog.setVisible(true);
        if (!editDialog.isCanceled()) {
            reloadTree();
        }
    }

    @Override
    public ValueContext setSelectionMultiple(boolean multiple) {
        // The model is rebuilt on each call, so applications added to or removed from the project
        // show up. With no stored preference the first application is selected, and with no
        // applications nothing is selected.
        DefaultComboBoxModel<ApplicationConfig> applicationModel = new DefaultComboBoxModel<>();
        for (ApplicationConfig appConfig : getFrame().getProject2().getInstallerGuiConfig().getApplications()) {
            applicationModel.addElement(appConfig);
        }
        applicationCombo.setModel(applicationModel);
        if (selectedApplication != null) {
            applicationCombo.setSelectedItem(selectedApplication);
        } else if (applicationModel.getSize() > 0) {
            applicationCombo.setSelectedIndex(0);
        }
        return super.setSelectionMultiple(multiple);
    }

    @Override
    protected String getEmptyValueText() {
        return "undefined ";
    }

    @Override
    protected int getEmptyValueStyle() {
        return 2;
    }

    @Override
    protected Color getEmptyValueColor() {
        return null;
    }

    @Override
    protected String getDefaultValueTitle() {
        return "Initial Value";
    }

    /**
     * Returns the bound list's selected variable while the "Bound Variables" tab is showing, and
     * the tree's selected value otherwise; getSelectedValue routes through here so the base dialog
     * sees the right one.
     */
    protected ValueContext getSelectedValueNode() {
        if (tabbedPane.getSelectedComponent() == boundPanel) {
            return boundPanel.getSelectedVariable();
        } else {
            return (ValueContext) super.getSelectedValue();
        }
    }

    @Override
    protected void updateOkButton() {
        if (tabbedPane.getSelectedComponent() == boundPanel) {
            // On the bound tab, OK is enabled only while a bound variable is selected.
            getOkButton().setEnabled(boundPanel.hasSelection());
        } else {
            super.updateOkButton();
        }
    }

    public void setSelectedApplication(ApplicationConfig appConfig) {
        selectedApplication = appConfig;
    }

    @Override
    protected JComponent createCenterPanel() {
        JComponent predefinedPanel = super.createCenterPanel();
        predefinedPanel.setBorder(BorderUtils.createEmptyBorder(4, 5, 5, 5));
        boundPanel.setBorder(BorderUtils.createEmptyBorder(5, 5, 5, 5));
        BorderUtils.configureComponent(predefinedPanel);
        BorderUtils.configureComponent((JComponent) boundPanel);

        tabbedPane = new TabbedPane();
        tabbedPane.add("Predefined Variables", predefinedPanel);
        tabbedPane.add("Bound Variables", boundPanel);
        // Loading on each switch to the bound tab keeps the list in step with an application
        // changed while the other tab was showing.
        tabbedPane.addChangeListener(e -> {
            if (tabbedPane.getSelectedComponent() == boundPanel) {
                boundPanel.loadBindings(getSelectedApplication());
            }
        });

        // The first row holds the scope label and the edit button, with "gapleft rel:push" pushing
        // the button to the right end. The combo takes the second row, and the growing third row
        // gives the tabs the remaining height.
        JPanel panel = new JPanel(new MigLayout("insets 0, fill", " []", "[nogrid][][grow]"));
        panel.add(new JLabel(getSelectedLabel().toString() + " for:"));
        panel.add(getEditButton(), "gapleft rel:push");

        panel.add(applicationCombo, "newline, growx");
        panel.add(tabbedPane, "newline, grow");

        return panel;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Clears the preselection along with the combo, the bound list and the edit dialog state,
        // so nothing carries over into the next setSelectionMultiple.
        selectedApplication = null;
        if (editDialog != null) {
            editDialog.clearState();
        }
        applicationCombo.removeAllItems();
        boundPanel.reset();
    }

    @Override
    protected CellRenderer createRenderer() {
        return new VariableTreeRenderer();
    }

    @Override
    protected Object getSelectedValue() {
        return getSelectedValueNode();
    }

    /**
     * Draws each variable node as its name followed by its allowed-value modifiers in brackets;
     * other nodes are drawn by the base renderer.
     */
    private class VariableTreeRenderer extends VariableCellRenderer {
        @Override
        protected void customizeStyledLabel(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof VariableNode) {
                // The cast assumes that each VariableNode in this tree holds an InstallerVariable.
                InstallerVariable typedVariable = (InstallerVariable) ((VariableNode) value).getVariable();
                StyledLabelBuilder builder = new StyledLabelBuilder();
                builder.add(value.toString());
                EnumSet<AllowedValue> modifiers = typedVariable.getAllowedValues();
                if (modifiers != null) {
                    builder.add(formatModifiers(modifiers), ButtonSizes.MODIFIER_STYLE);
                }
                // Swing reuses one renderer component for every row, so style ranges left from the
                // previous row are cleared before the new label is applied.
                clearStyleRanges();
                builder.configure(this);
            } else {
                super.customizeStyledLabel(tree, value, sel, expanded, leaf, row, hasFocus);
            }
        }

        /**
         * Iterates in EnumSet order, which is declaration order. For example, a set of X and Y
         * yields " [X, Y]", and an empty set yields "", so nothing is appended.
         */
        private String formatModifiers(EnumSet<AllowedValue> modifiers) {
            StringBuilder buffer = new StringBuilder();
            for (AllowedValue modifier : modifiers) {
                if (buffer.isEmpty()) {
                    buffer.append(" [");
                } else {
                    buffer.append(", ");
                }
                buffer.append(modifier);
            }
            if (!buffer.isEmpty()) {
                buffer.append(']');
            }
            return buffer.toString();
        }
    }

    private static class VariableComboRenderer extends QuickSearchListCellRenderer {
        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean sel, boolean hasFocus) {
            super.customizeStyledLabel(list, value, index, sel, hasFocus);
            // The cast assumes that each combo item is an ApplicationConfig, which
            // setSelectionMultiple ensures by filling the model only with those.
            setIcon(ScreenTreeRenderers.getIconFor((ApplicationConfig) value));
        }
    }
}
