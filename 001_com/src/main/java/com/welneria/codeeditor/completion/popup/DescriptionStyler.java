/*
 * Splits a formatted signature at its first "(" and last ")" and adds the pieces to a
 * StyledLabelBuilder: the text up to and including "(", each comma-separated parameter with commas
 * between them, and the rest from ")" on. A parameter that ends in a highlight word is added in
 * bold. Every other parameter goes to the Highlighter together with its position.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.script.AbstractScriptEditor;

import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Font;

/**
 * Styles a signature such as "(String name, int count)" for a label: each parameter goes through
 * the highlighter with its index, and the words to highlight are bold.
 */
public class DescriptionStyler {
    private final AbstractScriptEditor.Settings settings;
    private final Highlighter highlighter;

    public DescriptionStyler(AbstractScriptEditor.Settings settings, Highlighter highlighter) {
        this.settings = settings;
        this.highlighter = highlighter;
    }

    public void style(StyledLabelBuilder builder, String text) {
        style(builder, text, null);
    }

    public void style(StyledLabelBuilder builder, String text, String[] highlightWords) {
        String formatted = settings.format(text);
        int open = formatted.indexOf('(');
        int close = formatted.lastIndexOf(')');
        // Without a "(" followed later by a ")", the whole formatted text is added unstyled.
        if (open < 0 || close < open) {
            builder.add(formatted);
            return;
        }
        builder.add(formatted.substring(0, open + 1));
        // "()" splits into one empty parameter, so the highlighter is still called once, with
        // index 0.
        String[] parameters = formatted.substring(open + 1, close).split(",");
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                builder.add(",");
            }
            if (isHighlighted(parameters[i], highlightWords)) {
                builder.add(parameters[i], Font.BOLD);
            } else {
                highlighter.add(builder, parameters[i], i);
            }
        }
        builder.add(formatted.substring(close));
    }

    private static boolean isHighlighted(String parameter, String[] highlightWords) {
        if (highlightWords != null) {
            for (String word : highlightWords) {
                // The trimmed parameter must end in a space plus the word, so "String name"
                // matches "name" but "String rename" does not.
                if (parameter.trim().endsWith(" " + word)) {
                    return true;
                }
            }
        }
        return false;
    }

    @FunctionalInterface
    public interface Highlighter {
        void add(StyledLabelBuilder builder, String text, int index);
    }
}
