// Stands in for com.jidesoft.editor.SyntaxStyle of the commercial JIDE Code Editor (not served): colour and
// font style of one token kind.
package com.jidesoft.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class SyntaxStyle {
    private final Color foreground;
    private final Color background;
    private final boolean italic;
    private final boolean bold;

    public SyntaxStyle(Color foreground, boolean italic, boolean bold) {
        this(foreground, null, italic, bold);
    }

    public SyntaxStyle(Color foreground, Color background, boolean italic, boolean bold) {
        this.foreground = foreground;
        this.background = background;
        this.italic = italic;
        this.bold = bold;
    }

    public Color getForeground() { return foreground; }
    public Color getBackground() { return background; }
    public boolean isItalic() { return italic; }
    public boolean isBold() { return bold; }
    public boolean isPlain() { return !italic && !bold; }

    public Font getStyledFont(Font font) {
        return isPlain() ? font : font.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
    }

    /** Sets the style's font and colour on the graphics. */
    public void setGraphicsFlags(Graphics g, Font font) {
        g.setFont(getStyledFont(font));
        if (foreground != null) {
            g.setColor(foreground);
        }
    }
}
