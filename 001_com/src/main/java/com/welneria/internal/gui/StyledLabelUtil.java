package com.welneria.internal.gui;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.FontMetrics;

/**
 * Helpers for StyledLabelBuilder markup ("{text:bold}", "{text:f:(128,128,128)}").
 */
public class StyledLabelUtil {

    /** Something that shows itself as styled label markup. */
    public interface StyledLabelSource {
        String getStyledLabel();
    }

    /** A value with styled label markup. */
    public static class StyledText {
        private final String text;
        private final StyleRange[] ranges;

        public StyledText(String text) {
            this.text = text;
            this.ranges = null;
        }

        /** A snapshot of the label's text and style ranges. */
        public StyledText(StyledLabel label) {
            this.text = label.getText();
            this.ranges = label.getStyleRanges().clone();
        }

        /** The markup, or for a label snapshot its plain text. */
        public String getText() {
            return text;
        }

        public StyleRange[] getStyleRanges() {
            if (ranges != null) {
                return ranges.clone();
            }
            StyledLabel label = new StyledLabel();
            StyledLabelBuilder.setStyledText(label, text);
            return label.getStyleRanges();
        }

        @Override
        public String toString() {
            return getPlainText(this);
        }
    }

    /** A value rendered as usual and then given style ranges. */
    public static class StyledValue {
        private final Object value;
        private final StyleRange[] styleRanges;

        public StyledValue(Object value, StyleRange... styleRanges) {
            this.value = value;
            this.styleRanges = styleRanges;
        }

        public Object getValue() {
            return value;
        }

        public StyleRange[] getStyleRanges() {
            return styleRanges;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /** Escapes the characters that StyledLabelBuilder reads as markup. */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            if (c == '{' || c == '}' || c == ':' || c == '\\' || c == '@' || c == '[' || c == ']') {
                buffer.append('\\');
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    public static String escapeStyledText(String text) {
        return escape(text);
    }

    /** The text of the markup without styles. */
    public static String stripStyles(String markup) {
        StyledLabel label = new StyledLabel();
        StyledLabelBuilder.setStyledText(label, markup);
        return label.getText();
    }

    public static String getPlainText(StyledText styledText) {
        return styledText.ranges != null ? styledText.getText() : stripStyles(styledText.getText());
    }

    public static String getPlainText(StyledLabel label) {
        return label.getText();
    }

    /** The width in pixels of the characters start to end of the label's text. */
    public static int getTextWidth(StyledLabel label, StyleRange[] ranges, int start, int end) {
        String text = label.getText();
        FontMetrics plain = label.getFontMetrics(label.getFont());
        int width = 0;
        for (int i = Math.max(0, start); i < Math.min(end, text.length()); i++) {
            FontMetrics metrics = plain;
            for (StyleRange range : ranges) {
                if (i >= range.getStart() && (range.getLength() < 0 || i < range.getStart() + range.getLength()) && range.getFontStyle() != -1) {
                    metrics = label.getFontMetrics(label.getFont().deriveFont(range.getFontStyle()));
                }
            }
            width += metrics.charWidth(text.charAt(i));
        }
        return width;
    }
}
