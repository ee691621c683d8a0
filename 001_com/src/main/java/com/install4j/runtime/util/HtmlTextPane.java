package com.install4j.runtime.util;

import javax.swing.JEditorPane;

/**
 * A read-only pane showing HTML. After an update the caret goes to the start or the end of the
 * text.
 */
public class HtmlTextPane extends JEditorPane {
    public enum CaretTarget {
        START, END
    }

    private final CaretTarget caretTarget;

    public HtmlTextPane(CaretTarget caretTarget) {
        super("text/html", "");
        this.caretTarget = caretTarget;
        setEditable(false);
    }

    public void updateText(String html) {
        setText(html);
        setCaretPosition(caretTarget == CaretTarget.START ? 0 : getDocument().getLength());
    }
}
