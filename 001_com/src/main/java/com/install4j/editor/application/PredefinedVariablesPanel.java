/*
 * Editor panel that lists the bound installer variables detected for an application configuration
 * and has a button that opens a dialog for editing predefined variables. The constructor builds
 * the controls, then lays them out, then registers listeners. setConfiguration must be called
 * before the button or refreshVariables is used, because both read the stored config. After the
 * user confirms an edit that has changes, an undoable edit is pushed, the frame is marked modified
 * and the table reloads its bindings from the config.
 */
package com.install4j.editor.application;

import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.undo.UndoConfigHandler;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.VariableSet;
import com.install4j.ui.MainFrame;
import com.install4j.gui.response.InstallerVariablesDialog;
import com.install4j.variables.editor.binding.BoundVariableListPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.undo.ConfigRegistryAdapter;
import com.install4j.undo.VariableChange;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PredefinedVariablesPanel extends JPanel implements ActionListener {
    /**
     * Public so that other code can find the edit button by its component name.
     */
    public static final String EDIT_BUTTON_NAME = "editPredefinedVariablesButton";
    private ElementEditorPanel editor;
    private ApplicationConfig config;
    private JButton editButton;
    private BoundVariableListPanel variablesTable;
    /**
     * Created on first use in showVariablesDialog and reused after that; dispose cleans it up only
     * if it was ever created.
     */
    private InstallerVariablesDialog variablesDialog;

    public PredefinedVariablesPanel(ElementEditorPanel editor) {
        this.editor = editor;
        createControls();
        layoutComponents();
        registerListeners();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the edit button registers this panel as a listener, so only that source opens the
        // dialog.
        if (e.getSource() == editButton) {
            showVariablesDialog();
        }
    }

    public void setConfiguration(ApplicationConfig config) {
        this.config = config;
    }

    private void createControls() {
        editButton = new JButton("Configure Predefined Installer Variables", Icons.VARIABLES);
        editButton.setName(EDIT_BUTTON_NAME);

        BeanTreeTableSelector model = editor.getModel();
        // The editor's model is passed as both of the first two constructor arguments.
        variablesTable = new BoundVariableListPanel(model, model, null);
    }

    private void layoutComponents() {
        // One growing column; the rows hold the intro label, the button, the heading and the
        // table, and only the table row grows to take the remaining height.
        setLayout(new MigLayout("", "[grow]", "[]para[]para[][grow]"));

        MultiLineLabel label = new MultiLineLabel("You can pre-define installer variables in order to document and categorize them or to assign initial values.");
        add(label, "growx");
        add(editButton, "newline");
        add(new JLabel("The following bound installer variables have been detected:"), "newline, growx");
        add(variablesTable, "newline, grow");
    }

    private void registerListeners() {
        editButton.addActionListener(this);
        BalloonUtils.install(this);
    }

    private void showVariablesDialog() {
        MainFrame mainFrame = editor.getFrame();
        if (variablesDialog == null) {
            variablesDialog = new InstallerVariablesDialog(mainFrame, mainFrame);
        }

        // The variable set's name and the frame's modified flag are captured before the dialog is
        // shown, so the undo edit can restore them later.
        variablesDialog.setContext(config);
        VariableSet variables = config.getVariableSet();
        String oldModel = variables.getName();
        boolean old = mainFrame.isModified();
        variablesDialog.setVisible(true);
        // An edit is recorded only when the dialog was not cancelled and reports changes;
        // otherwise the frame's modified flag is left as it was.
        if (!variablesDialog.isCanceled() && variablesDialog.hasChanges()) {
            UndoConfigHandler handler = editor.getWindow();
            handler.getUndoManager().addEdit(
                    new VariableChange(variables, oldModel, editButton, new ConfigRegistryAdapter(editor.getModel()), this,
                                     "Edited installer variables of " + editor.getCurrentElement().getTitle(), handler, old));
            mainFrame.setModified(true);
            refreshVariables();
        }
    }

    /**
     * Rebuilds the table from the config's bindings, whereas reloadVariables only refreshes the
     * existing tree without reading the config again.
     */
    public void refreshVariables() {
        variablesTable.loadBindings(config);
    }

    public void reloadVariables() {
        variablesTable.refreshTree();
    }

    public void dispose() {
        if (variablesDialog != null) {
            variablesDialog.cleanup();
        }

        variablesTable.reset();
    }
}
