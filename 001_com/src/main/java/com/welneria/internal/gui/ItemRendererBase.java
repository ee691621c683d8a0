package com.welneria.internal.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import com.jidesoft.swing.StyledLabel;

/**
 * A list cell renderer of a main styled label and a gray detail label to its right. Subclasses
 * fill both in renderItem; initialize must be called from the subclass constructor.
 */
public abstract class ItemRendererBase implements ListCellRenderer<Object> {
    private final JPanel panel = new JPanel(new BorderLayout());
    private StyledLabel label;
    private StyledLabel detailLabel;

    protected void initialize() {
        label = configureLabel(new StyledLabel());
        detailLabel = configureLabel(new StyledLabel());
        panel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        panel.add(label, BorderLayout.CENTER);
        panel.add(detailLabel, BorderLayout.EAST);
    }

    /** Called once per label while initializing; returns the label to use. */
    protected StyledLabel configureLabel(StyledLabel label) {
        label.setOpaque(false);
        return label;
    }

    protected abstract void renderItem(StyledLabel label, StyledLabel detailLabel, Object value);

    /** The widest the cell gets, in pixels. */
    protected int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    /** Whether the selection may move on from the row at index; fromKeyboard tells how it moves. */
    protected boolean canMoveNext(boolean fromKeyboard, int index) {
        return true;
    }

    /** Whether the selection may move back from the row at index. */
    protected boolean canMovePrevious(boolean fromKeyboard, int index) {
        return true;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        for (StyledLabel l : new StyledLabel[]{label, detailLabel}) {
            l.clearStyleRanges();
            l.setText("");
            l.setIcon(null);
        }
        Color background = isSelected ? list.getSelectionBackground() : list.getBackground();
        Color foreground = isSelected ? list.getSelectionForeground() : list.getForeground();
        panel.setBackground(background);
        label.setForeground(foreground);
        Color dim = UIManager.getColor("Label.disabledForeground");
        detailLabel.setForeground(isSelected || dim == null ? foreground : dim);
        renderItem(label, detailLabel, value);
        panel.setPreferredSize(null);
        Dimension size = panel.getPreferredSize();
        if (size.width > getMaxWidth()) {
            panel.setPreferredSize(new Dimension(getMaxWidth(), size.height));
        }
        return panel;
    }
}
