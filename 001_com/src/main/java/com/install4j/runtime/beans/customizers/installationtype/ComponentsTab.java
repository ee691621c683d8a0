/*
 * Edits how an installation type picks its components: three radio buttons choose all, default or
 * specific components, and a check box tree lists the project's components for the specific case.
 * initConfig fills the tree from the project's file settings and the config's selected IDs, then
 * sets the controls; synchronizeConfig reads them back and reports whether anything differed. Each
 * radio click re-runs checkEnabled, so the tree is editable only while "Specific" is chosen.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.config.FileSettings;
import com.install4j.mediafile.settings.ComponentListTreeModel;
import com.install4j.runtime.beans.screens.installationtype.ComponentsSelectionType;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.util.ModificationListener;
import net.miginfocom.swing.MigLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class ComponentsTab extends AbstractInstallationTypeTab implements ModificationListener, ActionListener {

    private JRadioButton rdoSelectionAll;
    private JRadioButton rdoSelectionDefault;
    private JRadioButton rdoSelectionSpecific;
    private ButtonGroup bgrSelection;

    private ComponentListTreeModel treeModel;
    private CheckBoxTree chkTree;
    private BaseScrollPane scpTree;
    private JCheckBox chkUserCanCustomize;

    public ComponentsTab(InstallationTypeDialog dialog) {
        super(dialog);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == rdoSelectionAll || source == rdoSelectionDefault || source == rdoSelectionSpecific) {
            checkEnabled();
        }
    }

    @Override
    public void modified() {
    }

    @Override
    public void initConfig() {
        InstallationTypeConfig config = getConfig();
        FileSettings fileSettings = getFrame().getProject2().getFileSettings();
        List components = fileSettings.getComponents();
        // The tree is rebuilt on each initConfig so it matches the current component list and
        // shows the config's stored IDs as checked.
        treeModel.rebuild(components, getSelectedComponentIds());

        ComponentsSelectionType componentsSelectionType = config.getComponentsSelectionType();
        if (componentsSelectionType == ComponentsSelectionType.ALL) {
            rdoSelectionAll.setSelected(true);
        } else if (componentsSelectionType == ComponentsSelectionType.DEFAULT) {
            rdoSelectionDefault.setSelected(true);
        } else {
            rdoSelectionSpecific.setSelected(true);
        }

        chkUserCanCustomize.setSelected(config.isUserCanCustomize());

        // Needed after setting the radio because setSelected fires no action event, so
        // actionPerformed would not refresh the tree's enabled state here.
        checkEnabled();
    }

    private List<String> getSelectedComponentIds() {
        return getConfig().getSelectedComponentIds();
    }

    @Override
    public boolean synchronizeConfig() {
        InstallationTypeConfig config = getConfig();
        ComponentsSelectionType newSelectionType;
        if (rdoSelectionAll.isSelected()) {
            newSelectionType = ComponentsSelectionType.ALL;
        } else if (rdoSelectionDefault.isSelected()) {
            newSelectionType = ComponentsSelectionType.DEFAULT;
        } else {
            newSelectionType = ComponentsSelectionType.SPECIFIC;
        }
        // The tree's checked IDs are stored even when ALL or DEFAULT is chosen, so the config
        // keeps that choice if the user later switches back to specific.
        List<String> newSelectedIds = treeModel.getSelectedIds();
        // Computed before the setters below overwrite the config; for example, an ALL config saved
        // with "Specific" selected returns true even when the IDs are equal.
        boolean changed = newSelectionType != config.getComponentsSelectionType() || !config.getSelectedComponentIds().equals(newSelectedIds) ||
                config.isUserCanCustomize() != chkUserCanCustomize.isSelected();
        config.setComponentsSelectionType(newSelectionType);
        config.setSelectedComponentIds(newSelectedIds);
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

        // The model gets this tab as its modification listener and is then handed the tree it
        // drives.
        treeModel = new ComponentListTreeModel(this);
        chkTree = new CheckBoxTree(treeModel);
        treeModel.setTree(chkTree);
        chkTree.setRootVisible(false);
        chkTree.setShowsRootHandles(true);
        scpTree = new BaseScrollPane(chkTree);

        chkUserCanCustomize = new JCheckBox("User can customize component selection in \"Installation Components\" screen");
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // Five rows for the three radios, the tree and the check box; only the fourth row, the
        // scrolled tree, takes extra height.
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
     * Only the tree depends on the radios; the customize check box stays enabled in every case.
     */
    private void checkEnabled() {
        chkTree.setEnabled(rdoSelectionSpecific.isSelected());
    }
}
