/*
 * Selection panel that pairs the installer variables pane with a ResponseFileEditor for the chosen
 * variable; both are created through the base class's factory hooks. Selecting a variable node in
 * the tree loads that variable into the editor, and any other node clears the selection. Its add
 * button opens a popup holding both of the pane's add actions.
 */
package com.install4j.gui.response;

import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;
import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.b.d.b.d.actions.NewContentAcceleratorAction;
import com.install4j.variables.editor.VariablePropertiesEditor;
import com.install4j.variables.editor.VariableSelectionPanel;

import javax.swing.JButton;

public class InstallerVariablesView extends VariableSelectionPanel {
    public InstallerVariablesView(MainFrame context, ModificationListener modificationListener) {
        super(context, null, modificationListener);
    }

    protected InstallerVariablesPane createVariablesPane() {
        return new InstallerVariablesPane(this);
    }

    protected ResponseFileEditor createVariableEditorContext() {
        return new ResponseFileEditor(this);
    }

    @Override
    protected JButton createAddButton() {
        // The pane's actions are fetched here. The selected node must therefore already be the
        // InstallerVariablesPane, with its actions set up.
        AppPopupMenu popup = new AppPopupMenu();
        popup.add(((InstallerVariablesPane) getSelectedNode()).getNewContentAction());
        popup.add(((InstallerVariablesPane) getSelectedNode()).getPredefineAction());
        JButton addButton = new MenuButton(Icons.ADD_ICON, popup);
        // The tooltip text is followed by the formatted accelerator of the shared new-content
        // action.
        addButton.setToolTipText("Add new pre-defined variables" + ActionBindings.formatAccelerator(NewContentAcceleratorAction.acceleratorKey));
        return addButton;
    }

    @Override
    public void onObjectSelected(ConfigTreeNode object) {
        // Only variable nodes carry a variable to edit; category or other nodes leave the editor
        // empty.
        if (object instanceof ResponseFileVariableModel) {
            selectVariable(((ResponseFileVariableModel) object).getVariable());
        } else {
            clearSelection();
        }
    }

    @Override
    protected VariablePropertiesEditor createTreePanel() {
        return createVariableEditorContext();
    }

    @Override
    protected ConfigTreePanel createPane() {
        return createVariablesPane();
    }
}
