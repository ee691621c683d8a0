/*
 * Edits which components an installation type selects. Three radio buttons choose all, default or
 * specific components, and a check tree lists the project's components for the specific case.
 * initConfig loads the shared config into the controls. synchronizeConfig writes the controls back
 * and reports whether anything differed. The radio buttons' action events keep the tree enabled
 * only while the specific option is chosen.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.welneria.internal.gui.tree.CheckTree;
import com.welneria.internal.gui.StandardScrollPane;
import com.welneria.internal.util.Modifiable;
import com.install4j.frontend.views.components.tree.check.ComponentCheckTreeModel;
import com.install4j.runtime.beans.screens.installationtype.ComponentsSelectionType;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ComponentsTab extends AbstractInstallationTypeTab implements Modifiable, ActionListener {

    private JRadioButton rdoSelectionAll;
    private JRadioButton rdoSelectionDefault;
    private JRadioButton rdoSelectionSpecific;
    private ButtonGroup bgrSelection;
    private ComponentCheckTreeModel treeModel;
    private CheckTree chkTree;
    private StandardScrollPane scpTree;
    private JCheckBox chkUserCanCustomize;

    public ComponentsTab(InstallationTypeDialog diaogIn) {
        super(diaogIn);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Only the three radio buttons refresh the tree's enabled state; other sources are
        // ignored.
        Object src = ev.getSource();
        if (src == rdoSelectionAll || src == rdoSelectionDefault || src == rdoSelectionSpecific) {
            checkEnabled();
        }
    }

    @Override
    public void modified() {
    }

    @Override
    public void initConfig() {
        InstallationTypeConfig config = getConfig();
        // All project components are loaded into the tree on every call, and the IDs stored in the
        // config are passed in to be marked as checked.
        List components = getFrame().getProject().getComponentRegistry().getComponents();
        treeModel.setItems(components, getSelectedComponentIds());

        ComponentsSelectionType type = config.getComponentsSelectionType();
        if (type == ComponentsSelectionType.ALL) {
            rdoSelectionAll.setSelected(true);
        } else if (type == ComponentsSelectionType.DEFAULT) {
            rdoSelectionDefault.setSelected(true);
        } else {
            rdoSelectionSpecific.setSelected(true);
        }

        chkUserCanCustomize.setSelected(config.isUserCanCustomize());
        // Called last because setSelected on a radio button fires no action event, so
        // actionPerformed would not update the tree.
        checkEnabled();
    }

    private List<String> getSelectedComponentIds() {
        InstallationTypeConfig config = getConfig();
        return config.getSelectedComponentIds();
    }

    @Override
    public boolean synchronizeConfig() {
        InstallationTypeConfig config = getConfig();

        ComponentsSelectionType type;
        if (rdoSelectionAll.isSelected()) {
            type = ComponentsSelectionType.ALL;
        } else if (rdoSelectionDefault.isSelected()) {
            type = ComponentsSelectionType.DEFAULT;
        } else {
            type = ComponentsSelectionType.SPECIFIC;
        }

        // The checked IDs are read from the tree even when ALL or DEFAULT is chosen, so the checks
        // are kept in the config across type switches.
        List<String> selectedIds = treeModel.getSelectedIds();
        // Computed before the setters run, comparing the old config values with the controls. List
        // equality depends on order, so the same IDs in another order count as a change.
        boolean changed = type != config.getComponentsSelectionType()
                || !config.getSelectedComponentIds().equals(selectedIds)
                || config.isUserCanCustomize() != chkUserCanCustomize.isSelected();

        config.setComponentsSelectionType(type);
        config.setSelectedComponentIds(selectedIds);
        config.setUserCanCustomize(chkUserCanCustomize.isSelected());

        return changed;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        rdoSelectionAll = new JRadioButton("All installation components");
        rdoSelectionDefault = new JRadioButton("Default installation components");
        rdoSelectionSpecific = new JRadioButton("Specific installation components:");
        bgrSelection = new ButtonGroup();
        bgrSelection.add(rdoSelectionAll);
        bgrSelection.add(rdoSelectionDefault);
        bgrSelection.add(rdoSelectionSpecific);

        // The model and the tree refer to each other, so the tree is handed back to the model
        // after it is built.
        treeModel = new ComponentCheckTreeModel(this);
        chkTree = new CheckTree(treeModel);
        treeModel.setTree(chkTree);
        // A hidden root with handles shows the components as top-level nodes that can be expanded.
        chkTree.setRootVisible(false);
        chkTree.setShowsRootHandles(true);
        scpTree = new StandardScrollPane(chkTree);

        chkUserCanCustomize = new JCheckBox("User can customize component selection in \"Installation Components\" screen");
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // Single column that wraps after each component. The fourth row, which holds the tree,
        // takes the extra height.
        setLayout(new MigLayout("wrap", "[grow]", "[][][][grow][]"));
        add(rdoSelectionAll);
        add(rdoSelectionDefault);
        add(rdoSelectionSpecific);
        add(scpTree, "grow");
        add(chkUserCanCustomize);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        rdoSelectionAll.addActionListener(this);
        rdoSelectionDefault.addActionListener(this);
        rdoSelectionSpecific.addActionListener(this);
    }

    /**
     * The tree is editable only for the specific selection type.
     */
    private void checkEnabled() {
        chkTree.setEnabled(rdoSelectionSpecific.isSelected());
    }


}
