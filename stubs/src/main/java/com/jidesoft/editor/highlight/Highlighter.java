// Stands in for com.jidesoft.editor.highlight.Highlighter of the commercial JIDE Code Editor (not served):
// marks ranges of a CodeEditor's text with a colour, through the Swing highlighter of its painter.
package com.jidesoft.editor.highlight;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Highlighter {
    private final JTextComponent component;
    private final List<Object> tags = new ArrayList<>();

    public Highlighter(JTextComponent component) {
        this.component = component;
    }

    public Object addHighlight(int start, int end, Color color) {
        try {
            Object tag = component.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(color));
            tags.add(tag);
            return tag;
        } catch (BadLocationException e) {
            return null;
        }
    }

    public void removeHighlight(Object tag) {
        if (tags.remove(tag)) {
            component.getHighlighter().removeHighlight(tag);
        }
    }

    /** The highlighted ranges as {start, end} with their colours. */
    public java.util.Map<int[], Color> getHighlights() {
        java.util.Map<int[], Color> result = new java.util.LinkedHashMap<>();
        for (javax.swing.text.Highlighter.Highlight h : component.getHighlighter().getHighlights()) {
            if (tags.contains(h) && h.getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter p) {
                result.put(new int[]{h.getStartOffset(), h.getEndOffset()}, p.getColor());
            }
        }
        return result;
    }

    public void removeAllHighlights() {
        for (Object tag : tags) {
            component.getHighlighter().removeHighlight(tag);
        }
        tags.clear();
    }
}
