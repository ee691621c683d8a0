package com.install4j.variables.editor;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * Dialog that edits the variables of one scope. The tree is read from the project when the dialog
 * opens and written back when it is closed with OK.
 */
public abstract class VariableEditorDialog extends BaseDialog2 implements ModificationListener {

    private final MainFrame project;
    private VariableSelectionPanel panel;
    private boolean changes;

    protected VariableEditorDialog(MainFrame project, Window parent) {
        super(parent);
        this.project = project;
        initDialog();
    }

    protected abstract VariableSelectionPanel createSelectionPanel();

    public MainFrame getProject() {
        return project;
    }

    public VariableSelectionPanel getPanel() {
        return panel;
    }

    @Override
    protected String getTitleText() {
        VariableNameTree tree = (VariableNameTree) panel.getTree();
        return tree.getVariableType() == VariableScope.COMPILER ? "Compiler Variables" : "Installer Variables";
    }

    @Override
    protected JComponent createCenterPanel() {
        panel = createSelectionPanel();
        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return 800;
    }

    @Override
    protected int getFrameHeight() {
        return 550;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            changes = false;
            refreshPanel();
        }
        super.setVisible(visible);
    }

    /**
     * Reads the variables from the project again.
     */
    public void refreshPanel() {
        panel.reload(false);
    }

    @Override
    protected void doOk() {
        panel.flushChanges();
        super.doOk();
    }

    @Override
    public void modified() {
        changes = true;
    }

    public boolean hasChanges() {
        return changes;
    }

    /** Forgets the changes of the last use. */
    public void clearState() {
        changes = false;
    }

    /** Releases the window of the dialog when its owner goes away. */
    public void cleanup() {
        dispose();
    }
}
