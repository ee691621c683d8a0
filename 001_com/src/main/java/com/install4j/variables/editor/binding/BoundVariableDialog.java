/*
 * Dialog that lists variable names bound somewhere in an application config but not yet
 * predefined. The user picks one, and the dialog shows where it is bound. setContextAndVariables
 * only stores its inputs; the list is reloaded the next time the window is activated. The OK
 * button is enabled only while a name is selected, and double-clicking a name confirms just like
 * OK.
 */
package com.install4j.variables.editor.binding;

import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.BaseDialog2;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.VariableSet;
import com.install4j.dialog.ShowIdsOption2;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BoundVariableDialog extends BaseDialog2 implements BoundVariableSelectionListener {
    private BoundVariableListPanel selector;
    private ApplicationConfig context;
    private VariableSet variableSet;
    private boolean needsRefresh;

    public BoundVariableDialog(BaseDialog parent) {
        super(parent);
        initDialog();
    }

    public String getSelectedName() {
        // Only meant to be called after OK. updateOkButtonState enables OK only when a name is
        // selected, and getSelectedVariable returns null otherwise.
        return selector.getSelectedVariable().getName();
    }

    @Override
    protected String getHelpId() {
        return "install4j.concepts.variables";
    }

    @Override
    protected String getTitleText() {
        return "Select a Bound Variable";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // No selection consumer is passed, and this dialog acts as the listener for OK state and
        // double-click confirmation.
        selector = new BoundVariableListPanel(new ShowIdsOption2(false), null, this);
        // Names already found in the variable set are left out of the list.
        selector.setExcludePredefined(true);
    }

    @Override
    public void confirmSelection() {
        doOk();
    }

    @Override
    public void updateOkButtonState() {
        getOkButton().setEnabled(selector.hasSelection());
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                // Reloads only once per setContextAndVariables call, so later activations, such as
                // returning focus, keep the loaded list.
                if (needsRefresh) {
                    needsRefresh = false;
                    // The variable set must reach the selector before loadBindings, because the
                    // background index reads it when deciding what is predefined.
                    selector.setVariableSet(variableSet);
                    selector.loadBindings(context);
                    updateOkButtonState();
                }
            }
        });
    }

    @Override
    protected JComponent createCenterPanel() {
        final JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[][grow]"));
        StyledLabel label = new StyledLabel();
        // The {not:b} markup renders the word not in bold.
        StyledLabelBuilder.setStyledText(label, "Bound variables that have {not:b} been predefined:");
        panel.add(label);
        panel.add(selector, "newline, grow");
        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return 500;
    }

    @Override
    protected int getFrameHeight() {
        return 550;
    }

    public void setContextAndVariables(ApplicationConfig context, VariableSet variableSet) {
        this.context = context;
        this.variableSet = variableSet;
        // the bindings are loaded the next time the dialog is activated
        needsRefresh = true;
    }

    public void reset() {
        // Drops the stored inputs and clears the list, while the dialog itself stays for reuse;
        // needsRefresh is left as it is.
        context = null;
        variableSet = null;
        selector.reset();
    }
}
