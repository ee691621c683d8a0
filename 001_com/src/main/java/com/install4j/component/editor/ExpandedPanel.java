/*
 * Config panel for a folder in the components tree, with one undoable checkbox bound to the
 * folder's expanded flag. The checkbox is created in initState, added in createContent, and
 * rebound to the current folder on each updateView.
 */
package com.install4j.component.editor;

import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.BooleanGetter;
import com.melmedor.undo.ValueGetter;
import com.install4j.config.tree.Folder;
import com.install4j.definitiontree.MigConfigPanel;
import com.install4j.componenteditor.ComponentFolderPanel;
import com.install4j.componenteditor.ComponentTreePanel;

public class ExpandedPanel extends MigConfigPanel<Folder, ComponentTreePanel> {
    public final static String EXPANDED_CHECKBOX_NAME = "expandedCheckbox";
    private UndoableCheckBox expandedCheckbox;

    public ExpandedPanel(ComponentFolderPanel parent) {
        super(parent);
    }

    @Override
    public void updateView() {
        super.updateView();

        final Folder config = getConfig();
        // The cast selects the BooleanGetter form of bind for the isExpanded method reference.
        expandedCheckbox.bind((BooleanGetter<Boolean>) config::isExpanded, config::setExpanded);
    }

    @Override
    protected void initState() {
        super.initState();

        expandedCheckbox = new UndoableCheckBox("Initially expanded",
                this::createListener, getProject());
        expandedCheckbox.setName(EXPANDED_CHECKBOX_NAME);
    }

    @Override
    protected void createContent() {
        super.createContent();
        add(expandedCheckbox);
    }
}
