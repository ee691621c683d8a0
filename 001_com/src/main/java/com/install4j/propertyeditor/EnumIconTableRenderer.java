/*
 * Table cell renderer for enum values that shows the same converter text, optional mapper rewrite
 * and optional icon as the matching cell editor. It then borrows colours, font and border from a
 * context-sensitive renderer so the cell matches the rest of the table.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BorderUtils;
import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.grid.ContextSensitiveCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;

public class EnumIconTableRenderer extends StyledTableCellRenderer {
    private EnumConverter converter;
    private TextValueMapper decorator;
    private Map<Object, Icon> iconMap;
    /**
     * Helper renderer used only to obtain the border for the current cell state.
     */
    private ContextSensitiveCellRenderer renderer;

    public EnumIconTableRenderer(EnumConverter converter) {
        this(converter, null);
    }

    public EnumIconTableRenderer(EnumConverter converter, TextValueMapper decorator) {
        // Passes an empty map, so with this form no icon is ever set.
        this(converter, Collections.emptyMap(), decorator);
    }

    public EnumIconTableRenderer(EnumConverter converter, Map<Object, Icon> iconMap, TextValueMapper decorator) {
        this.iconMap = iconMap;
        this.converter = converter;
        this.decorator = decorator;
        this.renderer = new ContextSensitiveCellRenderer();
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
        // The renderer is reused for each cell, so earlier style ranges are cleared.
        clearStyleRanges();
        // Uses the converter's own context for the text.
        String text = converter.toString(value, converter.getContext());
        boolean htmlText = false;
        if (decorator != null) {
            text = decorator.transform(value, text);
            htmlText = decorator.isPassThrough();
        }
        // Styled markup is parsed only when the mapper marks its text as pass-through and the text
        // is not null.
        if (htmlText && text != null) {
            StyledLabelBuilder.setStyledText(this, text);
        } else {
            setText(text);
        }
        if (iconMap != null && !iconMap.isEmpty()) {
            Icon icon = iconMap.get(value);
            if (icon == null) {
                icon = BorderUtils.EMPTY_ICON;
            }
            setIcon(icon);
        }
        // Applied after the text and icon; set opaque so the background colour is painted.
        ContextSensitiveCellRenderer.installColorFontAndBorder(table, this, isSelected, cellHasFocus, row, column);
        setOpaque(true);
        // Renders an empty string through the helper only to read the border it would use for this
        // row, column, selection and focus state.
        JComponent rendererComponent = (JComponent)renderer.getTableCellRendererComponent(table, "", isSelected, cellHasFocus, row, column);
        setBorder(rendererComponent.getBorder());
    }
}
