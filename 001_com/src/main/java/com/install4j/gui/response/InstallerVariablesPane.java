/*
 * Tree pane of installer-runtime variables for one application config, which is set through
 * setContext and dropped again by clear. Besides the inherited add action, it offers a second
 * action. That action opens a dialog listing variable names that are bound somewhere in the config
 * but not yet defined, and adds the chosen name as a new variable node. The tree model wraps each
 * variable in its own node type, and getVariableSet reads the variables from the current context.
 */
package com.install4j.gui.response;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.GuiConstants;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.variables.ConfigBase;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.Variable;
import com.install4j.config.variables.VariableScope;
import com.install4j.config.VariableSet;
import com.install4j.config.ProjectConfig2;
import com.install4j.b.d.b.d.actions.NewContentAction;
import com.install4j.b.d.b.d.actions.DefinitionTreeAction;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.variables.editor.VariableNameTree;
import com.install4j.variables.editor.binding.BoundVariableDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class InstallerVariablesPane extends VariableNameTree {
    /**
     * The shortcut modifier plus Shift plus N triggers the add action. It is typed as Object
     * because it is only handed to putValue.
     */
    private static final Object NEW_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_N, GuiConstants.SHORTCUT_MODIFIER | InputEvent.SHIFT_DOWN_MASK);
    /**
     * The shortcut modifier plus Shift plus B triggers the predefine action.
     */
    private static final Object PREDEFINE_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_B, GuiConstants.SHORTCUT_MODIFIER | InputEvent.SHIFT_DOWN_MASK);

    /**
     * Null until setupActions runs. enableActions and setupAccelerators dereference it, so they
     * rely on setupActions having run first.
     */
    private PredefineBoundVariableAction predefineAction;
    private ApplicationConfig context;
    /**
     * Created on first use and reused afterwards; clear only resets it.
     */
    private BoundVariableDialog bindingDialog;

    public InstallerVariablesPane(InstallerVariablesView nested) {
        super(nested);
    }

    public ApplicationConfig getContext() {
        return context;
    }

    public void setContext(ApplicationConfig context) {
        this.context = context;
    }

    public PredefineBoundVariableAction getPredefineAction() {
        return predefineAction;
    }

    @Override
    public VariableScope getVariableType() {
        return VariableScope.INSTALLER_RUNTIME;
    }

    public VariableSet getVariableSet() {
        // Null while no application config is set.
        return context == null ? null : context.getVariableSet();
    }

    @Override
    protected DefinitionTreeModel createTreeModel() {
        return new InstallerVariablesTreeModel(this);
    }

    @Override
    protected List<String> getSystemVariableNames() {
        return ProjectConfig2.SYSTEM_VARIABLE_NAMES;
    }

    @Override
    protected NewContentAction createNewContentAction() {
        return new AddPredefinedVariableAction(this);
    }

    @Override
    protected String getDataFlavorName() {
        return "installerVariables";
    }

    protected InstallerVariable createVariable() {
        return new InstallerVariable(getFrame().getProject2());
    }


    @Override
    protected void setupActions() {
        super.setupActions();
        predefineAction = new PredefineBoundVariableAction(this);
    }

    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();
        ActionBindings.bind(JComponent.WHEN_FOCUSED, getTree(), predefineAction);
    }

    @Override
    public void enableActions(boolean enable) {
        super.enableActions(enable);
        predefineAction.setEnabled(enable);
    }

    private void predefineBoundVariable() {
        // The variable is made before the dialog opens and is simply dropped when the dialog is
        // cancelled.
        final InstallerVariable variable = createVariable();
        if (bindingDialog == null) {
            // The dialog's parent is the nearest enclosing BaseDialog of this pane.
            bindingDialog = new BoundVariableDialog((BaseDialog) SwingUtilities.getAncestorOfClass(BaseDialog.class, this));
        }
        // Fills a fresh set with the configs collected from this tree model and passes it
        // alongside the context. The index prefers this set over the context's own set when
        // deciding which names count as predefined.
        final VariableSet variableSet = new VariableSet(null);
        ((InstallerVariablesTreeModel) getTreeModel()).collectConfigs(variableSet.getConfigs());
        bindingDialog.setContextAndVariables(context, variableSet);
        bindingDialog.setVisible(true);
        // Only a confirmed choice adds a node, named after the selected bound variable.
        if (!bindingDialog.isCanceled()) {
            variable.setName(bindingDialog.getSelectedName());
            newStandardNode(variable, null);
        }
    }
    
    @Override
    public void clear() {
        super.clear();
        context = null;
        // The dialog object is kept for reuse, but its context, variables and list are cleared.
        if (bindingDialog != null) {
            bindingDialog.reset();
        }
    }

    @Override
    protected Variable getSelectedConfig() {
        return createVariable();
    }

    @Override
    public ConfigBase getConfigSet() {
        return getVariableSet();
    }

    public static class AddPredefinedVariableAction extends NewContentAction {
        public AddPredefinedVariableAction(InstallerVariablesPane def) {
            super(def);
            setLocalizedName("Add New Predefined Installer Variable");
            putValue(SHORT_DESCRIPTION, "Add a new pre-defined installer variable to the tree of installer variables");
            putValue(ACCELERATOR_KEY, NEW_ACCELERATOR);
        }
    }

    /**
     * Inner rather than static because actionPerformed calls the enclosing pane's
     * predefineBoundVariable.
     */
    public class PredefineBoundVariableAction extends DefinitionTreeAction {
        public PredefineBoundVariableAction(InstallerVariablesPane def) {
            super(def);
            setLocalizedName("Predefine Already Bound Installer Variable");
            putValue(SHORT_DESCRIPTION, "Predefine an already bound installer variable");
            putValue(ACCELERATOR_KEY, PREDEFINE_ACCELERATOR);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            predefineBoundVariable();
        }
    }

}
