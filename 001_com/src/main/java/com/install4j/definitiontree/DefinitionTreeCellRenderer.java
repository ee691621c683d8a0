/*
 * Renders definition tree nodes as styled labels. Folder nodes show their name plus optional
 * subclass-added details, content nodes are formatted by the subclass, and anything else shows as
 * unknown. Folder icons are used for open, closed and leaf states. It also supplies a plain
 * DefaultTreeCellRenderer that forwards font, icons, gap and size back to it, which the cell
 * editor uses for layout.
 */
package com.install4j.definitiontree;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.quicksearch.QuickSearchTreeCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public abstract class DefinitionTreeCellRenderer extends QuickSearchTreeCellRenderer {

    protected static final Color COLOR_NOTE = ButtonSizes.NOTE_COLOR;
    private DefinitionTreePanel definitionTree;
    private boolean exportToHTML;

    public DefinitionTreeCellRenderer(DefinitionTreePanel definitionTree) {
        this.definitionTree = definitionTree;
        // A null tree means the renderer is used for HTML export, which subclasses can query via
        // isExportToHTML.
        this.exportToHTML = definitionTree == null;
        // Only bold and superscript tags are let through in label text.
        putClientProperty(StringEscaper.ALLOWED_TAGS_KEY, new String[]{"b", "sup"});
        openIcon = Icons.FOLDER_OPEN;
        leafIcon = closedIcon = Icons.FOLDER_CLOSED;
    }

    protected abstract void handleContentNode(RefreshableConfigNode contentNode, StyledLabelBuilder styledLabelBuilder);

    protected DefinitionTreePanel getDefinitionTree() {
        return definitionTree;
    }

    @Override
    protected void beforeGetComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.beforeGetComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Reset per cell so a leaf icon changed while rendering one node does not carry over to
        // the next.
        leafIcon = Icons.FOLDER_CLOSED;
    }

    @Override
    protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        StyledLabelBuilder builder = new StyledLabelBuilder();
        if (value instanceof FolderNode) {
            handleFolderNode((FolderNode) value, builder, selected, tree);
        } else if (value instanceof RefreshableConfigNode) {
            handleContentNode((RefreshableConfigNode) value, builder);
        } else {
            builder.add("unknown");
        }

        // Old style ranges are cleared before applying the new builder; otherwise styling from a
        // previously rendered cell would remain.
        clearStyleRanges();
        builder.configure(this);
    }

    protected void handleFolderNode(FolderNode folderNode, StyledLabelBuilder builder, boolean selected, JTree tree) {
        String name = folderNode.getName();
        // The root folder has an empty name, so it gets no text and no folder specifics.
        if (!name.isEmpty()) {
            builder.add(name);
            appendFolderSpecifics(builder, folderNode);
        }
    }

    protected void appendFolderSpecifics(StyledLabelBuilder builder, FolderNode folderNode) {
    }

    protected boolean isExportToHTML() {
        return exportToHTML;
    }

    public DefaultTreeCellRenderer createDefaultRenderer() {
        return new ForwardingCellRenderer();
    }

    /**
     * DefaultTreeCellEditor's constructor takes a DefaultTreeCellRenderer; this adapter satisfies
     * that while reporting the outer renderer's font, icons, gap and preferred size.
     */
    private class ForwardingCellRenderer extends DefaultTreeCellRenderer {

        @Override
        public Font getFont() {
            return DefinitionTreeCellRenderer.this.getFont();
        }

        @Override
        public Icon getOpenIcon() {
            return DefinitionTreeCellRenderer.this.getOpenIcon();
        }

        @Override
        public Icon getLeafIcon() {
            return DefinitionTreeCellRenderer.this.getLeafIcon();
        }

        @Override
        public Icon getClosedIcon() {
            return DefinitionTreeCellRenderer.this.getClosedIcon();
        }

        @Override
        public int getIconTextGap() {
            return DefinitionTreeCellRenderer.this.getIconTextGap();
        }

        @Override
        public Dimension getPreferredSize() {
            return DefinitionTreeCellRenderer.this.getPreferredSize();
        }
    }
}
