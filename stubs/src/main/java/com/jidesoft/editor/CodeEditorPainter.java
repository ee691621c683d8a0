// Stands in for com.jidesoft.editor.CodeEditorPainter of the commercial JIDE Code Editor (not served): the
// text view of a CodeEditor. A JTextArea on the editor's SyntaxDocument does caret, selection and layout;
// each line is drawn token by token (paintSyntaxLine) in the styles of the editor's schema, after the
// current line's highlight (paintLineHighlight).
package com.jidesoft.editor;

import com.jidesoft.editor.caret.CaretPosition;
import com.jidesoft.editor.tokenmarker.Token;
import com.jidesoft.editor.tokenmarker.TokenMarker;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.plaf.basic.BasicTextAreaUI;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class CodeEditorPainter extends JTextArea {
    private final CodeEditor editor;
    private int currentLineIndex = -1;
    private Token currentLineTokens;
    private Color lineHighlightColor;
    private PlainView view;

    public CodeEditorPainter(CodeEditor editor) {
        super(editor.getDocument());
        this.editor = editor;
        setFocusable(false);
        setOpaque(false);
        setUI(new BasicTextAreaUI() {
            @Override
            public View create(Element elem) {
                return view = new SyntaxView(elem);
            }
        });
    }

    @Override
    public void updateUI() {
        if (editor != null) {
            setUI(getUI());
        } else {
            super.updateUI();
        }
    }

    public CodeEditor getCodeEditor() { return editor; }
    public int getCurrentLineIndex() { return currentLineIndex; }
    public void setCurrentLineIndex(int index) { currentLineIndex = index; }
    public Token getCurrentLineTokens() { return currentLineTokens; }
    public void setCurrentLineTokens(Token tokens) { currentLineTokens = tokens; }
    public Color getLineHighlightColor() { return lineHighlightColor; }
    public void setLineHighlightColor(Color color) { lineHighlightColor = color; }

    /** Handles a key event the editor passes on (the painter itself never has the focus). */
    void processKey(java.awt.event.KeyEvent e) {
        processKeyEvent(e);
    }

    public FontMetrics getFontMetrics() {
        return getFontMetrics(getFont());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        try {
            int dot = getCaretPosition();
            Rectangle2D r = modelToView2D(dot);
            if (r != null) {
                CaretPosition position = editor.offsetToModelPosition(dot);
                paintLineHighlight(g, (int)r.getHeight(), (int)r.getY(), position, position, String.valueOf(editor.getLineCount()).length());
            }
        } catch (BadLocationException ignored) {
        }
        super.paintComponent(g);
    }

    /** Paints the band of the caret's line. */
    protected void paintLineHighlight(Graphics gfx, int height, int y, CaretPosition caretPosition, CaretPosition dotPosition, int maxLineDigits) {
        if (getSelectionStart() != getSelectionEnd()) {
            return;
        }
        Color color = lineHighlightColor != null ? lineHighlightColor : UIManager.getColor("EditorPane.inactiveBackground");
        if (color == null) {
            color = new Color(0, 0, 0, 12);
        }
        gfx.setColor(color);
        gfx.fillRect(0, y, getWidth(), height);
    }

    /** Draws one line's tokens from x at baseline y; returns the x after the line. */
    protected int paintSyntaxLine(Graphics gfx, TokenMarker tokenMarker, int line, int x, int y, int height, CaretPosition caretPosition,
                                  CaretPosition dotPosition, Font defaultFont, Color defaultColor, int lineStartOffset, int lineEndOffset, boolean merged) {
        Segment segment = new Segment();
        try {
            getDocument().getText(lineStartOffset, lineEndOffset - lineStartOffset, segment);
        } catch (BadLocationException e) {
            return x;
        }
        Token tokens = tokenMarker == null ? new Token(segment.count, Token.NULL) : tokenMarker.markTokens(segment, line);
        SyntaxStyleSchema styles = editor.getStyles();
        Segment part = new Segment(segment.array, segment.offset, 0);
        int offset = lineStartOffset;
        for (Token t = tokens; t != null && t.id != Token.END; t = t.next) {
            part.count = Math.min(t.length, segment.offset + segment.count - part.offset);
            if (part.count <= 0) {
                break;
            }
            SyntaxStyle style = styles == null ? null : styles.getStyle(t.id);
            gfx.setFont(defaultFont);
            gfx.setColor(defaultColor);
            if (style != null && t.id != Token.NULL) {
                style.setGraphicsFlags(gfx, defaultFont);
            }
            x = (int)Utilities.drawTabbedText(part, (float)x, (float)y, (Graphics2D)gfx, view, offset);
            offset += part.count;
            part.offset += part.count;
        }
        return x;
    }

    private class SyntaxView extends PlainView {
        SyntaxView(Element elem) {
            super(elem);
        }

        @Override
        protected void drawLine(int lineIndex, Graphics2D g, float x, float y) {
            Element line = getElement().getElement(lineIndex);
            int start = line.getStartOffset();
            int end = Math.min(line.getEndOffset() - 1, getDocument().getLength());
            FontMetrics fm = g.getFontMetrics(getFont());
            Color fg = getForeground();
            paintSyntaxLine(g, editor.getTokenMarker(), lineIndex, (int)x, (int)y, fm.getHeight(), null, null, getFont(), fg, start, end, false);
        }
    }
}
