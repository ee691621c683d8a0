package com.install4j.runtime.beans.formcomponents;

import com.install4j.runtime.beans.screens.components.TextSource;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows HTML text in a scrollable pane, given directly or read from a file.
 */
public class HtmlDisplayFormComponent extends LeadingLabelComponent {
    private TextSource textSource = TextSource.DIRECT;
    private String htmlText = "";

    public TextSource getTextSource() {
        return textSource;
    }

    public void setTextSource(TextSource textSource) {
        this.textSource = textSource;
    }

    public String getHtmlText() {
        return replaceVariables(htmlText);
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    @Override
    public boolean isFillCenterVertical() {
        return true;
    }

    @Override
    public JComponent createCenterComponent() {
        JEditorPane editorPane = new JEditorPane("text/html", textSource == TextSource.DIRECT ? getHtmlText() : "");
        editorPane.setEditable(false);
        return new JScrollPane(editorPane);
    }
}
