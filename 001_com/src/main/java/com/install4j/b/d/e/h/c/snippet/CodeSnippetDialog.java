/*
 * Dialog for choosing a code snippet from the gallery. createModel builds a CodeGalleryTree that
 * reads this dialog's tag set back, so setTags decides which snippets load. Selecting a node shows
 * its code in a script preview next to the tree. The layout nests the base split pane, holding the
 * preview and the detail panel, inside an outer horizontal split with the tree on the left. A tag
 * group node is drawn in bold, showing the current tag as its text.
 */
package com.install4j.b.d.e.h.c.snippet;

import com.welneria.internal.gui.registry.RegistryDialog;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.welneria.internal.gui.registry.ValueNode;
import com.install4j.b.d.e.h.c.gallery.InsertFromGalleryAction;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class CodeSnippetDialog extends RegistryDialog<String> {

    /**
     * Fixed dialog size in pixels, returned by getFrameWidth and getFrameHeight.
     */
    private static final int FRAME_WIDTH2 = 750;
    private static final int FRAME_HEIGHT2 = 550;

    private String tag;
    private CodeGalleryTree galleryTree;
    private JideSplitPane outerSplitPane;
    private CodeSnippetVariables previewPane;
    private Set<String> tags = new HashSet<>();

    public CodeSnippetDialog(Window owner) {
        super(owner);
        initDialog();
    }

    /**
     * tag is always updated, but the tree reloads only when the new set differs from the stored
     * one. For example, calling twice with {"a"} reloads once. A null set empties the stored tags,
     * so the reload then adds no snippets.
     */
    public void setTags(Set<String> tags, String tag) {
        this.tag = tag;
        if (this.tags.equals(tags)) {
            return;
        }
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        galleryTree.reload();
        setFilterVisible(false);
    }

    /**
     * Returns the live set, not a copy; CodeGalleryTree queries it on each reload.
     */
    public Set<String> getSelectedLabel() {
        return this.tags;
    }

    @Override
    protected String getItemSuffix() {
        return "code snippet";
    }

    @Override
    protected String getTitleText() {
        return "Select a Code Snippet";
    }

    @Override
    protected RegistryTreeModel createModel() {
        galleryTree = new CodeGalleryTree(this);
        return galleryTree;
    }

    @Override
    protected CellRenderer createRenderer() {
        return new CodeSnippetRenderer();
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // Both must exist before createCenterPanel runs, because it adds them to the layout.
        outerSplitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        previewPane = new CodeSnippetVariables();
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH2;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT2;
    }

    @Override
    protected void onValueSelected(ValueNode<String> node) {
        super.onValueSelected(node);
        // A null node empties the preview instead of leaving the previous snippet's code shown.
        if (node == null) {
            previewPane.setText("");
        } else {
            previewPane.setText(node.getPayload());
        }
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel rootPanel = new JPanel(new MigLayout("insets 0, wrap", "[fill, grow]", "[fill, grow][]"));
        JideSplitPane splitPane = getSplitPane();
        JPanel previewPanel = createPreviewPanel();
        // VARY gives the preview the spare space, while the detail panel and the tree are
        // FLEXIBLE.
        splitPane.add(previewPanel, JideBoxLayout.VARY);
        JPanel detailPanel = createDetailPanel();
        splitPane.add(detailPanel, JideBoxLayout.FLEXIBLE);
        JPanel treePanel = createTreePanel(false);
        // Gives the tree a 250-pixel starting size in the outer split.
        treePanel.setPreferredSize(new Dimension(250, 250));
        outerSplitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
        outerSplitPane.add(splitPane, JideBoxLayout.VARY);
        rootPanel.add(outerSplitPane);
        rootPanel.add(createSearchLabel());
        return rootPanel;
    }

    @Nls
    @Override
    protected String getHeaderText() {
        return "Available code snippets:";
    }

    private JPanel createPreviewPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "[][grow, fill]"));
        panel.add(new JLabel("Preview:"));
        panel.add(previewPane);
        return panel;
    }

    @Override
    protected boolean acceptsText(String value) {
        return value.isEmpty();
    }

    private class CodeSnippetRenderer extends CellRenderer {

        private Font boldFont;
        private Font plainFont;

        private CodeSnippetRenderer() {
            setLeafIcon(InsertFromGalleryAction.galleryIcon.getIcon());
        }

        @Override
        protected void customizeStyledLabel(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.customizeStyledLabel(tree, value, sel, expanded, leaf, row, hasFocus);

            // The group node's own label is empty, so the current tag is shown in its place.
            if (value instanceof CodeGalleryGroupNode) {
                setText(tag);
            }
        }

        @Override
        protected void afterGetComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.afterGetComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // Both fonts are derived once, from the first rendered cell's font, and reused for
            // every later cell.
            if (plainFont == null) {
                plainFont = getFont();
                boldFont = plainFont.deriveFont(Font.BOLD);
            }

            if (value instanceof CodeGalleryGroupNode) {
                setFont(boldFont);
            } else {
                setFont(plainFont);
            }
        }
    }
}
