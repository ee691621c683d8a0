package com.welneria.internal.gui.output;

import com.welneria.internal.gui.scroll.ViewportContent;
import com.welneria.internal.gui.scroll.ViewportPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * A read-only pane for build output. Lines are text with ANSI styles, shown as HTML; a link's
 * target is passed to the link listener as the action command. New lines scroll into view while
 * the view is at the end. The progress shows in the last line.
 */
public class OutputPane extends JEditorPane implements ViewportContent {
    /** An SGR sequence (group 1: its codes) or an OSC 8 link (group 2: its target). */
    private static final Pattern ANSI = Pattern.compile("\u001B\\[([0-9;]*)m|\u001B\\]8;;(.*?)\u001B\\\\");
    /** The 8 normal and the 8 bright ANSI colours. */
    private static final String[] COLORS = {"#000000", "#c00000", "#008000", "#a07000", "#0000c0", "#a000a0", "#008080", "#808080",
            "#808080", "#ff4040", "#40a040", "#c0a000", "#4060ff", "#c040c0", "#00a0a0", "#c0c0c0"};
    private ActionListener linkListener;
    private ViewportPane scrollPane;

    public OutputPane() {
        super("text/html", "<html><body id=\"out\"></body></html>");
        setEditable(false);
        addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && linkListener != null) {
                linkListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getDescription()));
            }
        });
        updateColors();
    }

    public void setLinkListener(ActionListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setScrollPane(ViewportPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    public void appendLine(String line) {
        HTMLDocument document = (HTMLDocument)getDocument();
        boolean atEnd = isAtEnd();
        try {
            document.insertBeforeEnd(document.getElement("out"), "<div>" + (line.isEmpty() ? "&nbsp;" : toHtml(line)) + "</div>");
        } catch (BadLocationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (atEnd) {
            SwingUtilities.invokeLater(() -> setCaretPosition(getDocument().getLength()));
        }
    }

    /**
     * The build messages are text with the ANSI styles of a terminal: colours, bold and dim (SGR)
     * and links (OSC 8), whose target is the command passed to the link listener.
     */
    private static String toHtml(String line) {
        StringBuilder html = new StringBuilder();
        Matcher matcher = ANSI.matcher(line);
        String color = null;
        String link = null;
        boolean bold = false;
        int start = 0;
        while (start < line.length()) {
            boolean found = matcher.find();
            String text = line.substring(start, found ? matcher.start() : line.length());
            if (!text.isEmpty()) {
                text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("  ", "&nbsp; ");
                text = bold ? "<b>" + text + "</b>" : text;
                text = color != null ? "<font color=\"" + color + "\">" + text + "</font>" : text;
                html.append(link != null ? "<a href=\"" + link.replace("\"", "&quot;") + "\">" + text + "</a>" : text);
            }
            if (!found) {
                break;
            }
            start = matcher.end();
            if (matcher.group(2) != null) {
                link = matcher.group(2).isEmpty() ? null : matcher.group(2);
                continue;
            }
            String[] codes = matcher.group(1).split(";");
            for (int i = 0; i < codes.length; i++) {
                int code = codes[i].isEmpty() ? 0 : Integer.parseInt(codes[i]);
                if (code == 0) {
                    color = null;
                    bold = false;
                } else if (code == 1) {
                    bold = true;
                } else if (code == 2) {
                    color = "#808080";
                } else if (code == 22) {
                    bold = false;
                    color = "#808080".equals(color) ? null : color;
                } else if (code == 39) {
                    color = null;
                } else if (code >= 30 && code <= 37 || code >= 90 && code <= 97) {
                    color = COLORS[code % 10 + (code >= 90 ? 8 : 0)];
                } else if (code == 38 && i + 4 < codes.length) {
                    color = String.format("#%02x%02x%02x", Integer.parseInt(codes[i + 2]), Integer.parseInt(codes[i + 3]), Integer.parseInt(codes[i + 4]));
                    i += 4;
                }
            }
        }
        return html.toString();
    }

    private boolean isAtEnd() {
        if (scrollPane == null) {
            return true;
        }
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        return bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum() - 16;
    }

    /** The progress in percent, shown as the tool tip; -1 for none. */
    public void setProgress(int progress) {
        setToolTipText(progress < 0 ? null : progress + " %");
    }

    public void clear() {
        setText("<html><body id=\"out\"></body></html>");
        setProgress(-1);
    }

    @Override
    public void updateColors() {
        setForeground(UIManager.getColor("TextArea.foreground"));
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setFont(UIManager.getFont("TextArea.font"));
    }
}
