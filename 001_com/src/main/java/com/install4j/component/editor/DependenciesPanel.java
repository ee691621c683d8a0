/*
 * Dependencies tab of a component, which shows every other component as a checkable tree item.
 * updateView rebuilds the items from the project's component list, passing in the edited
 * component's current dependencies. It locks any item whose choice would close a cycle. It also
 * installs a callback that records an undo edit and rewrites the dependency list from the checked
 * items. Dependencies are stored as component id strings, and the items held in the components
 * field are what saveDependencies reads.
 */
package com.install4j.component.editor;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.tree.CheckableItem;
import com.welneria.internal.gui.tree.ElementTree;
import com.install4j.config.tree.Component2;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.TreeSelectionEdit;
import com.install4j.definitiontree.ConfigPanelBase;
import com.install4j.componenteditor.ComponentNodeRenderer;
import com.install4j.componenteditor.ComponentTreePanel;
import com.install4j.componenteditor.ComponentsPage;

import java.util.Iterator;
import java.util.List;

import net.miginfocom.swing.MigLayout;

public class DependenciesPanel extends ConfigPanelBase<Component2, ComponentTreePanel> {
    public final static String DEPENDENCIES_TREE_NAME = "dependenciesTree";

    private ElementTree dependenciesTree;
    private BaseScrollPane treePanel;

    /**
     * Items built by the last updateView; saveDependencies reads their checked state, so they must
     * be the items the tree is showing.
     */
    private List<CheckableItem<Component2>> components;

    public DependenciesPanel(ComponentsPage parent) {
        super(parent);
    }

    @Override
    public void updateView() {
        final List<Component2> selectableComponents = getSelectableComponents();
        // One small component icon per selectable component. The third argument is the list of
        // components whose ids are already in the edited component's dependencies.
        components = CheckableItem.createItemsWithIcons(selectableComponents,
                CheckableItem.createIconList(ComponentNodeRenderer.COMPONENT_ICON.small(), selectableComponents.size()),
                getDependencyCandidates(),
                dependenciesTree);
        for (CheckableItem<Component2> checkableItem : components) {
            // An item is locked when that component already leads back to the edited one, directly
            // or through a chain. Example: while editing A, if B depends on C and C depends on A,
            // the check on B finds A through C, so B is unchangeable.
            checkableItem.setChangeable(!hasCircularDependency(checkableItem.getValue()));
        }
        dependenciesTree.setItems(components, (checkableItem) -> {
            MainFrame mainFrame = getProject();
            // The edit is recorded before saving, and its description follows the new check state
            // of the item.
            mainFrame.getUndoManager().addEdit(new TreeSelectionEdit(checkableItem, checkableItem.isSelected() ? "Selected component dependency" : "Deselected component dependency",
                    createListener(), dependenciesTree, mainFrame));
            saveDependencies();
        });
    }

    /**
     * Depth-first walk: returns true as soon as an id reached from checkedComponent equals the
     * edited component's id. Each dependency id is resolved by scanning all components for a
     * matching id; ids with no match are skipped.
     */
    private boolean hasCircularDependency(Component2 checkedComponent) {
        List<String> dependencies = checkedComponent.getDependencies();
        if (dependencies.contains(getConfig().getId())) {
            return true;
        }
        for (Component2 component : getAllComponents()) {
            for (String dependency : dependencies) {
                if (component.getId().equals(dependency)) {
                    if (hasCircularDependency(component)) {
                        return true;
                    }
                }
            }
        }


        return false;
    }

    private List<Component2> getSelectableComponents() {
        List<Component2> components = getAllComponents();
        // The edited component is taken out so it is never offered as its own dependency.
        components.remove(getConfig());
        return components;
    }

    private List<Component2> getDependencyCandidates() {
        List<String> dependencies = getConfig().getDependencies();
        List<Component2> candidates = getAllComponents();
        Iterator<Component2> iterator = candidates.iterator();
        // keep only the components that are current dependencies
        candidateLoop:
        while (iterator.hasNext()) {
            Component2 comp = iterator.next();
            for (String dependency : dependencies) {
                if (dependency.equals(comp.getId())) {
                    // A matching id jumps to the next candidate, so only components with no match
                    // in the dependency list reach iterator.remove().
                    continue candidateLoop;
                }
            }
            iterator.remove();
        }
        return candidates;
    }

    private List<Component2> getAllComponents() {
        return getHandler().getTree().getComponentConfigs();
    }

    private void saveDependencies() {
        List<String> dependencies = getConfig().getDependencies();
        // Clearing and then re-adding makes the list hold exactly the checked items, in item
        // order; modified() then flags the change.
        dependencies.clear();
        final List<Component2> selectedValues = CheckableItem.getSelectedValues(components);
        for (Component2 selectedValue : selectedValues) {
            dependencies.add(selectedValue.getId());
        }
        modified();
    }

    @Override
    protected void initState() {
        super.initState();

        dependenciesTree = new ElementTree();
        dependenciesTree.setName(DEPENDENCIES_TREE_NAME);
        treePanel = new BaseScrollPane(dependenciesTree);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        // Single growing column. The label row is followed by paragraph spacing, and the tree row
        // takes the spare height.
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[]para[grow]"));
        add(new MultiLineLabel("Dependencies will automatically be selected when this component is selected. As long as this component remains selected, " +
                "the dependencies are mandatory. Components that would lead to circular dependencies are disabled."), "growx");
        add(treePanel, "grow");
    }
}
