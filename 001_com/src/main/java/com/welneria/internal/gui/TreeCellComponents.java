package com.welneria.internal.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Components that tree cell renderers return, with the plain text a quick search matches.
 */
public class TreeCellComponents {

    /** A label whose displayed text may be HTML; getPlainText gives it without tags. */
    public static class TextLabel extends JLabel {
        public String getPlainText() {
            String text = getText();
            return text == null ? "" : text.replaceAll("<[^>]*>", "");
        }
    }

    /** A panel of several labels; the plain text is theirs joined by spaces. */
    public static class TextPanel extends JPanel {
        public String getPlainText() {
            StringBuilder buffer = new StringBuilder();
            for (java.awt.Component component : getComponents()) {
                if (component instanceof JLabel label && label.getText() != null) {
                    if (buffer.length() > 0) {
                        buffer.append(' ');
                    }
                    buffer.append(component instanceof TextLabel textLabel ? textLabel.getPlainText() : label.getText());
                }
            }
            return buffer.toString();
        }
    }

    /** A panel around one label, with room for decorations beside it. */
    public static class LabelPanel extends JPanel {
        private final JLabel label;

        public LabelPanel(JLabel label) {
            super(new BorderLayout());
            this.label = label;
            add(label, BorderLayout.CENTER);
        }

        public JLabel getLabel() {
            return label;
        }
    }
}
