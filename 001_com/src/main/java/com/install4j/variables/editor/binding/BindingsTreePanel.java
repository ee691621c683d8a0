/*
 * Tree panel that shows the bindings of the selected variable name, using BindingsTreeModel for
 * its nodes and a fixed label above the tree.
 */
package com.install4j.variables.editor.binding;

import com.install4j.dialog.ShowIdsOption;
import com.install4j.gui.configtree.SelectionConsumer;
import com.install4j.gui.configtree.TreeModelBase2;
import com.install4j.gui.configtree.TreePanel;

import org.jetbrains.annotations.NotNull;

public class BindingsTreePanel extends TreePanel<BoundVariableIndex.Binding> {
    public BindingsTreePanel(ShowIdsOption context, SelectionConsumer selectionConsumer) {
        // The list panel passes its show-ids option and selection consumer straight through here.
        super(context, selectionConsumer);
    }

    @NotNull
    @Override
    protected TreeModelBase2<BoundVariableIndex.Binding> createModel() {
        return new BindingsTreeModel();
    }

    @NotNull
    @Override
    protected String getLabelText() {
        return "Bindings for selection:";
    }
}
