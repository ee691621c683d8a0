/*
 * Shows script text read-only in a monospaced font that keeps the base font size. Each time text
 * is set, the subclass supplies the variable names, and every whole-word occurrence of each name
 * is made bold in the styled document.
 */
package com.welneria.codeeditor.script;

import java.awt.Font;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Read-only view of script code in a monospaced font; the variables that the code can use are
 * shown in bold.
 */
public abstract class ScriptViewer extends JTextPane {

    protected ScriptViewer() {
        setEditable(false);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    }

    protected abstract List<String> getVariableNames();

    @Override
    public void setText(String text) {
        super.setText(text);
        StyledDocument document = getStyledDocument();
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        String content;
        try {
            // Offsets are read from the document's own text rather than from the argument, so
            // match positions line up with the positions that setCharacterAttributes uses.
            content = document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : getVariableNames()) {
            // Quoting keeps regex characters in a name literal, and the word boundaries skip
            // partial hits: for "ctx", "ctx.get()" is bolded but "ctxMap" is not.
            Matcher matcher = Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(content);
            while (matcher.find()) {
                // Passing false merges bold into the existing attributes instead of replacing
                // them.
                document.setCharacterAttributes(matcher.start(), name.length(), bold, false);
            }
        }
        setCaretPosition(0);
    }
}
