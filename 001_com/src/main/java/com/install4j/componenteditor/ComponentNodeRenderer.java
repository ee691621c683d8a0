/*
 * Builds the label of each component node from pieces appended in a fixed order: icon and name,
 * then the displayed ID while IDs are shown, then one note for each of the hidden and downloadable
 * flags. For example, a hidden component with IDs shown reads 'Docs [ID 12] (hidden)'. Nodes that
 * are not components get nothing from handleContentNode.
 */
package com.install4j.componenteditor;

import com.install4j.Dialogs;
import com.install4j.config.tree.Component2;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.ui.configtree.nodes.ConfigObjectTreeNode;
import com.jidesoft.swing.StyledLabelBuilder;

/**
 * Renders the component tree: a component shows its name, its id when ids are shown, and notes
 * for hidden and downloadable components. Without a tree panel it renders for the HTML report.
 */
public class ComponentNodeRenderer extends DefinitionTreeCellRenderer {
    /**
     * Loaded once when the class is initialized and shared by every renderer.
     */
    public static final BeanIconHolder COMPONENT_ICON = Dialogs.loadBeanIconHolder("component.svg");

    private final ShowIdsOption showIdsOption;

    public ComponentNodeRenderer(ComponentTreePanel tree, ShowIdsOption showIdsOption) {
        super(tree);
        this.showIdsOption = showIdsOption;
    }

    @Override
    protected void handleContentNode(RefreshableConfigNode node, StyledLabelBuilder builder) {
        if (node instanceof ConfigObjectTreeNode) {
            Component2 component = ((ConfigObjectTreeNode) node).getConfig();
            setIcon(COMPONENT_ICON.small());
            builder.add(component.getConfiguredName(false));
            // The option is asked on each call, so switching it changes the labels at the next
            // rendering without a new renderer.
            if (showIdsOption.isShowIds()) {
                builder.add(" [ID " + component.getDisplayedId() + "]", ShowIdsOption.ID_COLOR);
            }
            if (component.isHidden()) {
                builder.add(" (hidden)", COLOR_NOTE);
            }
            if (component.isDownloadable()) {
                builder.add(" (downloadable)", COLOR_NOTE);
            }
        }
    }
}
