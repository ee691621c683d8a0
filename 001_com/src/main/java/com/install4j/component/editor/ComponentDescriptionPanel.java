/*
 * Description tab for a tree item in the components editor. The inherited description editor reads
 * the text through getDescription and writes it back through setDescription, and two undoable
 * checkboxes are added below it. The checkboxes are built in initState, placed in setupLayout, and
 * rebound to the current item on every updateView, so initState must run before the first
 * updateView.
 */
package com.install4j.component.editor;

import com.welneria.internal.gui.PanelStyles;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.BooleanGetter;
import com.melmedor.undo.ValueGetter;
import com.install4j.config.tree.TreeItem;
import com.install4j.ui.MainFrame;
import com.install4j.definitiontree.DescriptionPanel;
import com.install4j.definitiontree.TabbedConfigPanel;
import com.install4j.componenteditor.ComponentTreePanel;

public class ComponentDescriptionPanel<C extends TreeItem> extends DescriptionPanel<C, ComponentTreePanel> {
    public final static String DISPLAY_DESCRIPTION_CHECKBOX_NAME = "displayDescriptionCheckbox";

    public final static String HIDE_HELP_CHECKBOX_NAME = "hideHelpButtonCheckbox";

    private UndoableCheckBox displayDescriptionCheckbox;
    private UndoableCheckBox hideHelpButtonCheckbox;

    public ComponentDescriptionPanel(TabbedConfigPanel<C, ComponentTreePanel> parent) {
        super(parent);
    }

    @Override
    protected String getDescription() {
        // The false argument is passed through to the item's getDescription; the setter below
        // takes only the text.
        return getConfig().getDescription(false);
    }

    @Override
    protected void setDescription(String description) {
        getConfig().setDescription(description);
    }

    @Override
    public void updateView() {
        super.updateView();

        final TreeItem config = getConfig();
        // Rebinding on each call points both checkboxes at the item now shown. The cast picks the
        // BooleanGetter form of bind for the method reference.
        displayDescriptionCheckbox.bind((BooleanGetter<Boolean>) config::isDisplayDescription, config::setDisplayDescription);
        hideHelpButtonCheckbox.bind((BooleanGetter<Boolean>) config::isHideHelpButton, config::setHideHelpButton);
    }

    @Override
    protected void initState() {
        super.initState();
        MainFrame handler = getProject();
        displayDescriptionCheckbox = new UndoableCheckBox("Expand description automatically",
                this::createListener, handler);
        // The public name constants become the Swing component names, so the checkboxes can be
        // found by name.
        displayDescriptionCheckbox.setName(DISPLAY_DESCRIPTION_CHECKBOX_NAME);
        // The help-button checkbox is passed through PanelStyles.dependsOn with the expand
        // checkbox. The UndoableCheckBox it returns is what gets stored, named and laid out.
        hideHelpButtonCheckbox = PanelStyles.dependsOn(new UndoableCheckBox("Hide help button",
                this::createListener, handler), displayDescriptionCheckbox);
        hideHelpButtonCheckbox.setName(HIDE_HELP_CHECKBOX_NAME);

    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        // Each checkbox starts its own row after the content added by super.setupLayout().
        add(displayDescriptionCheckbox, "newline");
        add(hideHelpButtonCheckbox, "newline");
    }

    @Override
    protected String getHeaderText() {
        return "You can optionally enter a description for this installation component that can be displayed to the user in the installer.";
    }

    @Override
    protected String getFooterText() {
        return "Description of installation component";
    }
}
