/*
 * Adds row, column and label-font settings to a text component and shows it as a JTextArea inside
 * a JScrollPane.
 */
package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Base of multi-line text areas.
 */
public abstract class AbstractTextAreaComponent extends TextComponent {
    /**
     * Zero by default, which JTextArea accepts as having no fixed column count.
     */
    private int columns;
    private boolean useLabelFont;
    private int rows = 5;

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public JComponent createCenterComponent() {
        JTextArea textArea = new JTextArea(getInitialText(), rows, columns);
        // The scroll pane, not the text area, is the center component.
        return new JScrollPane(textArea);
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public boolean isUseLabelFont() {
        return useLabelFont;
    }

    public void setUseLabelFont(boolean useLabelFont) {
        this.useLabelFont = useLabelFont;
    }
}
