/*
 * Lays out a bold header over a wrapping description and, when asked, a read-only scrollable text
 * area that takes the remaining height; the setters change these texts after construction.
 */
package com.welneria.internal.gui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * A bold header, a description and, optionally, a scrollable detail text such as a stack trace.
 */
public class MessagePanel extends JPanel {
    private final JLabel headerLabel = new JLabel();
    private final MultiLineLabel descriptionLabel = new MultiLineLabel();
    private final JTextArea detailArea;
    private JScrollPane detailScrollPane;

    public MessagePanel(boolean withDetail, int detailRows) {
        super(new MigLayout("insets 0, fill, wrap", "[grow]", "[][][grow]"));
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        add(headerLabel);
        add(descriptionLabel, "growx");
        // The text area exists even without detail, so setDetailText and scrollToTop work either
        // way; only the scroll pane is left null.
        detailArea = new JTextArea(detailRows, 60);
        detailArea.setEditable(false);
        if (withDetail) {
            detailScrollPane = new BaseScrollPane(detailArea);
            add(detailScrollPane, "grow");
        }
    }

    public void setHeaderText(String text) {
        headerLabel.setText(text);
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
    }

    public void setDetailText(String text) {
        detailArea.setText(text);
    }

    public void scrollToTop() {
        // Putting the caret at the start keeps it from holding the view elsewhere; the scroll bar
        // is then set to the top, when there is one.
        detailArea.setCaretPosition(0);
        if (detailScrollPane != null) {
            detailScrollPane.getVerticalScrollBar().setValue(0);
        }
    }
}
