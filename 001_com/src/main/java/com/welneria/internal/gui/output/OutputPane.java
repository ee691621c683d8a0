package com.welneria.internal.gui.output;

import com.welneria.internal.gui.scroll.ViewportContent;
import com.welneria.internal.gui.scroll.ViewportPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * A read-only pane for build output. Lines are HTML; a link's href is passed to the link listener
 * as the action command. New lines scroll into view while the view is at the end. The progress
 * shows in the last line.
 */
public class OutputPane extends JEditorPane implements ViewportContent {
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
            document.insertBeforeEnd(document.getElement("out"), "<div>" + (line.isEmpty() ? "&nbsp;" : line) + "</div>");
        } catch (BadLocationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (atEnd) {
            SwingUtilities.invokeLater(() -> setCaretPosition(getDocument().getLength()));
        }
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
