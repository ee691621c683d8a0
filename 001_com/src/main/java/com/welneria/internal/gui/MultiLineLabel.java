package com.welneria.internal.gui;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * A read-only label that wraps its text over several lines. The text may hold HTML tags; line
 * breaks become breaks. Web links open in the browser.
 */
public class MultiLineLabel extends JEditorPane {
    private boolean lineWrap = true;
    private String rawText = "";

    public MultiLineLabel() {
        this("");
    }

    public MultiLineLabel(String text) {
        super("text/html", "");
        setEditable(false);
        setOpaque(false);
        setFocusable(false);
        setBorder(null);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        applyFont(UIManager.getFont("Label.font"));
        addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null && Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(URI.create(e.getURL().toString()));
                } catch (Exception ignored) {
                    // no browser available
                }
            }
        });
        setText(text);
    }

    protected void applyFont(Font font) {
        if (font != null) {
            setFont(font);
            if (getDocument() instanceof HTMLDocument document) {
                document.getStyleSheet().addRule("body { font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt; }");
            }
        }
    }

    @Override
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        rawText = text;
        if (!text.regionMatches(true, 0, "<html>", 0, 6)) {
            text = "<html>" + text.replace("\n", "<br>") + "</html>";
        }
        if (!lineWrap) {
            text = text.replaceFirst("(?i)<html>", "<html><nobr>").replaceFirst("(?i)</html>\\s*$", "</nobr></html>");
        }
        super.setText(text);
    }

    /** With line wrap off, lines break only where the text says so. */
    public void setLineWrap(boolean lineWrap) {
        this.lineWrap = lineWrap;
        setText(rawText);
    }

    /**
     * Wrapped text prefers the width of about 40 wide characters rather than the width of its
     * whole text on one line, so that a layout gives the extra room to its neighbours as well.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        int width = 40 * getFontMetrics(getFont()).charWidth('m');
        if (!lineWrap || isPreferredSizeSet() || size.width <= width) {
            return size;
        }
        View root = getUI().getRootView(this);
        root.setSize(width, Integer.MAX_VALUE);
        Insets insets = getInsets();
        return new Dimension(width + insets.left + insets.right, (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS)) + insets.top + insets.bottom);
    }

    /** The preferred width fits about this many characters; the height follows the wrapped text. */
    public MultiLineLabel withColumns(int columns) {
        int width = columns * getFontMetrics(getFont()).charWidth('m');
        setSize(width, Short.MAX_VALUE);
        setPreferredSize(new java.awt.Dimension(width, super.getPreferredSize().height));
        return this;
    }
}
