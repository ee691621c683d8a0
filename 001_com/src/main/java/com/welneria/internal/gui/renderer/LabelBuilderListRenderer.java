/*
 * Renders list cells with one reused styled label. For each cell it sets the selection colours and
 * lets the subclass add parts to a cleared builder. It then wipes the label's previous text and
 * styles and lets the builder configure it. adjustColor lets the subclass use the selection state
 * while building.
 */
package com.welneria.internal.gui.renderer;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Color;
import java.awt.Component;

/**
 * A list renderer whose label is built part by part with a StyledLabelBuilder.
 */
public abstract class LabelBuilderListRenderer extends StyledLabel implements ListCellRenderer<Object>, StyledLabelRenderer {

    private final StyledLabelBuilder builder = new StyledLabelBuilder();
    private boolean selected;

    public LabelBuilderListRenderer() {
        setOpaque(true);
    }

    protected abstract void buildLabel(StyledLabelBuilder builder, JList<?> list, Object value,
                                       int index, boolean isSelected, boolean cellHasFocus);

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Stored before buildLabel runs, so adjustColor sees this cell's state and the foreground
        // already set below.
        selected = isSelected;
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        builder.clear();
        buildLabel(builder, list, value, index, isSelected, cellHasFocus);
        // The previous cell's text and style ranges are removed, since this one label is reused
        // for every row.
        setText("");
        clearStyleRanges();
        builder.configure(this);
        return this;
    }

    /** A selected row draws every part in the selection colour, so coloured parts stay readable. */
    protected Color adjustColor(Color color) {
        return selected ? getForeground() : color;
    }

    @Override
    public StyledLabel getStyledLabel() {
        return this;
    }
}
