/*
 * Builds the center of a form row as a read-only HTML pane inside a scroll pane. Depending on the
 * text source, the pane shows either the stored HTML text or a page loaded from a file. String
 * properties pass through replaceVariables when read, so the pane shows the text after variable
 * replacement. The pane fills the row vertically, and the inherited leading label appears on the
 * left only when its text is not empty.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.runtime.beans.screens.components.TextSource;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows HTML text in a scrollable pane, given directly or read from a file.
 */
public class HtmlDisplayFormComponent extends LeadingLabelComponent {
    private String displayedText = "";
    private File displayedTextFile;
    private DocumentUpdateCaretPosition documentUpdateCaretPosition = DocumentUpdateCaretPosition.UNCHANGED;
    private int height;
    private String variableName = "";
    /**
     * DIRECT shows htmlText; any other source makes createCenterComponent load displayedTextFile
     * instead.
     */
    private TextSource textSource = TextSource.DIRECT;
    private String htmlText = "";

    public TextSource getTextSource() {
        return textSource;
    }

    public void setTextSource(TextSource textSource) {
        this.textSource = textSource;
    }

    /**
     * Replaces variables on each read, while the stored text keeps any variable references.
     */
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
        // The pane starts with the replaced HTML for DIRECT and with empty text otherwise. A
        // non-direct source with no file therefore shows an empty pane.
        JEditorPane editorPane = new JEditorPane("text/html", textSource == TextSource.DIRECT ? getHtmlText() : "");
        // Only a non-direct source with a file set loads a page, which it does by turning the file
        // into a file URL for setPage.
        if (textSource != TextSource.DIRECT && displayedTextFile != null) {
            try {
                editorPane.setPage(displayedTextFile.toURI().toURL());
            } catch (IOException e) {
                // the pane stays empty if the file cannot be read
            }
        }
        // Made read-only after the content is set, so the user cannot edit the shown HTML.
        editorPane.setEditable(false);
        return new JScrollPane(editorPane);
    }

    public String getDisplayedText() {
        return replaceVariables(displayedText);
    }

    public void setDisplayedText(String displayedText) {
        this.displayedText = displayedText;
    }

    public File getDisplayedTextFile() {
        return displayedTextFile;
    }

    public void setDisplayedTextFile(File displayedTextFile) {
        this.displayedTextFile = displayedTextFile;
    }

    public DocumentUpdateCaretPosition getDocumentUpdateCaretPosition() {
        return documentUpdateCaretPosition;
    }

    public void setDocumentUpdateCaretPosition(DocumentUpdateCaretPosition documentUpdateCaretPosition) {
        this.documentUpdateCaretPosition = documentUpdateCaretPosition;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVariableName() {
        return replaceVariables(variableName);
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
}
