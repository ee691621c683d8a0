/*
 * Paints each list item as a centered label with its text below the icon inside an 8-pixel empty
 * border. The current drop target instead gets a colored partial line border with padded insets.
 * The panel sets that target through setDropTarget while dragging, and every render picks the
 * border by comparing the value with it by identity.
 */
package com.install4j.ui.list;

import com.welneria.internal.gui.BorderUtils;
import com.install4j.config.ComponentConfig;
import com.install4j.config.GlobalSettings;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

public abstract class ItemCellRenderer extends StyledListCellRenderer {
    private static final Border DEFAULT_BORDER = BorderUtils.createEmptyBorder(8, 8, 8, 8);

    private static final CompoundBorder INDENT_8_DROP_BORDER = createDropBorder(8);
    private static final CompoundBorder INDENT_4_DROP_BORDER = createDropBorder(4);

    @NotNull
    private static CompoundBorder createDropBorder(int leftInset) {
        return new CompoundBorder(new PartialLineBorder(new LazyUiManagerColor("Tree.dropLineColor"), 2, leftInset),
                new EmptyBorder(8, leftInset == 8 ? 6 : 8, 8, leftInset == 4 ? 6 : 8));
    }

    private ItemListPanel panel;
    private Border border;

    private Object dropItem;
    private boolean dropBelow;

    public ItemCellRenderer(ItemListPanel panel) {
        this.panel = panel;
        this.border = DEFAULT_BORDER;
        setVerticalTextPosition(JLabel.BOTTOM);
        setHorizontalTextPosition(JLabel.CENTER);
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean selected, boolean focused) {
        clearStyleRanges();
        updateBorder(value);
        // One renderer instance paints every row, so the size cap left by limitWidth for an
        // earlier cell is cleared here; only selected cells paint a background.
        setOpaque(selected);
        setPreferredSize(null);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        super.getListCellRendererComponent(list, value, index, selected, focused);
        // The border is applied again after the superclass call so that any border that call sets
        // cannot hide the drop marker.
        updateBorder(value);
        return this;
    }

    private void updateBorder(Object value) {
        setBorder(dropItem != null && value == dropItem ? (dropBelow ? INDENT_8_DROP_BORDER : INDENT_4_DROP_BORDER) : border);
    }

    public void setDropTarget(Object ownerEntry, boolean insertBefore) {
        this.dropItem = ownerEntry;
        this.dropBelow = insertBefore;
    }

    protected String getDisplayText(Object value) {
        // With a panel, the gray ID suffix appears only when the show-IDs setting is on; without a
        // panel it always appears, and the value must be a ComponentConfig or the cast fails.
        if ((panel != null) && !GlobalSettings.getInstance().isShowIds()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" {[");
        sb.append("ID ");
        sb.append(((ComponentConfig) value).getDisplayedId());
        sb.append("]:f:(128,128,128)}");
        return sb.toString();
    }

    protected void limitWidth() {
        if (panel == null) {
            return;
        }
        Dimension preferredSize = getPreferredSize();
        // Example: a list 404 pixels wide caps cells at 200; a list width of 4 or less gives no
        // positive cap and the size is left alone.
        int maxWidth = (panel.getList().getWidth() - 4) / 2;
        if (preferredSize.width > maxWidth && maxWidth > 0) {
            preferredSize.width = maxWidth;
            setPreferredSize(preferredSize);
        }
    }

}
