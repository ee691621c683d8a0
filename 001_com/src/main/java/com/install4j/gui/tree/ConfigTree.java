/*
 * Shows project configuration objects in a Swing tree that allows one selection and hides its
 * root. Each node is either a text group node or a node that wraps a RootedConfig. The nested
 * renderer asks the enclosing tree for each config node's icon and styled label, so subclasses
 * change how nodes look by overriding getIcon or getLabel. Whether labels include IDs is read from
 * the ShowIdsOption each time a label is computed. The static path resolver maps a saved TreePath
 * onto a rebuilt model by matching group text, config IDs or object identity, so expansion and
 * selection can be carried across a rebuild.
 */
package com.install4j.gui.tree;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.TreeStateUtil;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.gui.quicksearch.TreeCellRenderer2;
import com.melmedor.config.RootedConfig;
import com.install4j.config.ComponentConfig;
import com.install4j.config.ConfigItem;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.files.FileSet;
import com.install4j.config.tree.TreeItem;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.componenteditor.ComponentNodeRenderer;
import com.install4j.designer.tree.FileSetTreeRenderer;
import com.install4j.editor.application.ScreenTreeRenderers;
import com.install4j.gui.concepts.launchers.LauncherListCellRenderer;
import com.install4j.runtime.beans.customizers.installationtype.InstallationTypeRenderer;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;

public class ConfigTree extends ExtendedTree {
    public final static String COMPONENT_TREE_NAME = "configComponentTree";

    /**
     * This is asked on every label computation, so switching the ID option takes effect at the
     * next repaint without rebuilding the tree.
     */
    private ShowIdsOption source;

    /**
     * A single label is reused for every ID label built in getLabel. Its style ranges are cleared
     * and refilled each time, and the result is then wrapped in a StyledText.
     */
    private StyledLabel label = new StyledLabel();

    public ConfigTree(TreeModel treeModel, ShowIdsOption source) {
        super(treeModel);
        this.source = source;

        setRootVisible(false);
        setShowsRootHandles(true);
        // createRenderer runs inside the constructor, before a subclass's own fields are
        // initialized, so an override must not depend on them.
        setCellRenderer(createRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setName(COMPONENT_TREE_NAME);
    }

    protected ConfigTreeCellRenderer createRenderer() {
        return new ConfigTreeCellRenderer();
    }

    /**
     * Returns null when nothing is selected, and also when the selected node is a group node
     * rather than a ConfigObjectNode.
     */
    public RootedConfig getSelectedConfig() {
        TreePath treePath = getSelectionPath();
        if (treePath == null) {
            return null;
        }
        DefaultMutableTreeNode selectedItem = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        if (!(selectedItem instanceof ConfigObjectNode)) {
            return null;
        } else {
            return ((ConfigObjectNode) selectedItem).getConfig();

        }
    }

    // Maps a stored path onto the matching nodes of the current model
    protected static class ConfigTreePathResolver implements TreeStateUtil.PathResolver {
        @Override
        public TreePath resolvePath(TreePath treePath, TreeModel model) {
            // The walk starts at index 1 and looks for each stored element among the children of
            // the node matched at the step before. Index 0 is always the current model root, and
            // the stored root is never compared. If any step finds no match, the whole result is
            // null: for example, root > "Actions" > X resolves to null when no "Actions" group
            // exists any more.
            Object[] path = treePath.getPath();
            Object[] matchingNodes = new Object[path.length];

            DefaultMutableTreeNode searchIn = (DefaultMutableTreeNode) model.getRoot();

            matchingNodes[0] = searchIn;
            for (int i = 1; i < path.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[i];
                DefaultMutableTreeNode toAdd = findMatchingChild(searchIn, node);
                if (toAdd == null) {
                    return null;
                }

                matchingNodes[i] = toAdd;
                searchIn = toAdd;
            }

            return new TreePath(matchingNodes);
        }

        /**
         * Returns the first matching child, or null. A group node matches only a group node with
         * the same text. A config node matches a config node whose ConfigItem has an equal ID;
         * when either config is not a ConfigItem, only the identical object matches. A group node
         * and a config node never match each other.
         */
        private DefaultMutableTreeNode findMatchingChild(DefaultMutableTreeNode searchIn, DefaultMutableTreeNode toMatch) {
            int childCount = searchIn.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) searchIn.getChildAt(i);
                if (toMatch instanceof TextTreeNode) {
                    if (child instanceof TextTreeNode && toMatch.toString().equals(child.toString())) {
                        return child;
                    }
                } else if (toMatch instanceof ConfigObjectNode && child instanceof ConfigObjectNode) {
                    RootedConfig childConfig = ((ConfigObjectNode) child).getConfig();
                    RootedConfig configToMatch = ((ConfigObjectNode) toMatch).getConfig();
                    // Comparing IDs lets a node match even when the config behind it is a
                    // different instance with the same ID.
                    if (childConfig instanceof ConfigItem && configToMatch instanceof ConfigItem) {
                        if (((ConfigItem) childConfig).getId().equals(((ConfigItem) configToMatch).getId())) {
                            return child;
                        }
                    } else if (childConfig == configToMatch) {
                        return child;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The snapshot is taken through TreeStateUtil; the dialog later restores it with
     * ConfigTreePathResolver after a rebuild.
     */
    public TreeStateUtil.TreeState createTreeState() {
        return new TreeStateUtil.TreeState(this);
    }

    /**
     * Returns the label object to render in place of the node, or null so that the node's own text
     * is used. Bean configs always get their label from ScreenTreeRenderers; other ConfigItems get
     * a custom label only while IDs are shown.
     */
    protected Object getLabel(ConfigObjectNode n) {
        RootedConfig rc = n.getConfig();

        if (rc instanceof BeanConfig) {
            return ScreenTreeRenderers.getStyledLabelFor((BeanConfig) rc, showsIds());
        }

        if (rc instanceof ConfigItem && showsIds()) {
            StyledLabelBuilder builder = buildLabel(n);
            // Ranges left from the previously rendered node are cleared first, so that styles from
            // an earlier label do not carry over to this one.
            label.clearStyleRanges();
            builder.configure(label);
            return new StyledLabelUtil.StyledText(label);
        }
        return null;
    }

    /**
     * Builds the name followed by the ID in the ID color, for example "Installer [ID 42]".
     * Component configs show their displayed ID instead of the raw ID.
     */
    private static StyledLabelBuilder buildLabel(ConfigObjectNode n) {
        ConfigItem config = (ConfigItem) n.getConfig();
        StyledLabelBuilder builder = new StyledLabelBuilder();
        builder.add(config.getConfiguredName(false));

        String displayId;
        if (config instanceof ComponentConfig) {
            displayId = ((ComponentConfig) config).getDisplayedId();
        } else {
            displayId = config.getId();
        }
        builder.add(" [ID " + displayId + "]", ShowIdsOption.ID_COLOR);
        return builder;
    }

    protected boolean showsIds() {
        return source.isShowIds();
    }

    /**
     * The icon is chosen by config type, testing BeanConfig, FileSet, TreeItem, LauncherConfig and
     * InstallationTypeItem in that order, so the first matching type wins. Any other config gets
     * the default node icon.
     */
    protected @NotNull Icon getIcon(ConfigObjectNode n) {
        RootedConfig bc = n.getConfig();
        if (bc instanceof BeanConfig) {
            return ScreenTreeRenderers.getIconFor((BeanConfig) bc);
        } else if (bc instanceof FileSet) {
            return FileSetTreeRenderer.filesetIcon;
        } else if (bc instanceof TreeItem) {
            return ComponentNodeRenderer.COMPONENT_ICON.small();
        } else if (bc instanceof LauncherConfig) {
            return LauncherListCellRenderer.getLauncherIcon((LauncherConfig) bc, false);
        } else if (bc instanceof ConfigTreeModel.InstallationTypeItem) {
            InstallationTypeConfig typeConfig = ((ConfigTreeModel.InstallationTypeItem) bc).getInstallationType();
            return InstallationTypeRenderer.getIcon(typeConfig, false);
        }
        return Icons.DEFAULT_NODE;
    }

    /**
     * One renderer instance serves every row: its icons and its label are reset for each cell from
     * the enclosing ConfigTree.
     */
    protected class ConfigTreeCellRenderer extends TreeCellRenderer2 {
        @Override
        protected void beforeGetComponent(JTree tree, Object obj, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.beforeGetComponent(tree, obj, sel, expanded, leaf, row, hasFocus);
            // All three icon slots are set, so a node shows the same icon whether it is expanded,
            // collapsed or a leaf. A group node without its own icon falls back to folder icons.
            if (obj instanceof TextTreeNode) {
                TextTreeNode n = (TextTreeNode) obj;
                Icon icon = n.getIcon();
                if (icon != null) {
                    setClosedIcon(icon);
                    setOpenIcon(icon);
                    setLeafIcon(icon);
                } else {
                    // A group node with no children is drawn as a leaf, so it shows the open
                    // folder.
                    setClosedIcon(Icons.FOLDER_CLOSED);
                    setOpenIcon(Icons.FOLDER_OPEN);
                    setLeafIcon(Icons.FOLDER_OPEN);
                }
            } else if (obj instanceof ConfigObjectNode) {
                ConfigObjectNode n = (ConfigObjectNode) obj;
                Icon icon = ConfigTree.this.getIcon(n);
                setClosedIcon(icon);
                setOpenIcon(icon);
                setLeafIcon(icon);
            }
        }

        @Override
        protected void customizeStyledLabel(JTree tree, Object obj, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // A config node is swapped for its computed label, if it has one, before the type checks below.
            if (obj instanceof ConfigObjectNode) {
                ConfigObjectNode n = (ConfigObjectNode) obj;
                Object configLabel = ConfigTree.this.getLabel(n);
                if (configLabel != null) {
                    obj = configLabel;
                }
            }

            // The style ranges are applied after the superclass has set the plain text, so that
            // they refer to the text now shown.
            if (obj instanceof StyledLabelUtil.StyledText) {
                StyledLabelUtil.StyledText tuple = (StyledLabelUtil.StyledText) obj;

                super.customizeStyledLabel(tree, tuple.toString(), sel, expanded, leaf, row, hasFocus);
                setStyleRanges(tuple.getStyleRanges());
            } else if (obj instanceof TextTreeNode) {
                // Group text goes through StyledLabelBuilder.setStyledText, which reads its style
                // markup. Old ranges are cleared first so none carry over from the previous cell.
                clearStyleRanges();
                StyledLabelBuilder.setStyledText(this, obj.toString());
            } else {
                // Config nodes without a custom label, and any other object, are rendered by the
                // superclass.
                super.customizeStyledLabel(tree, obj, sel, expanded, leaf, row, hasFocus);
            }
        }
    }
}
