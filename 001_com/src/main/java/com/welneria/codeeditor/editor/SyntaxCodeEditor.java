/*
 * A JIDE code editor with its own painter colors and its own mapping between text offsets and
 * pixel positions. The painter sets LineHighlightState while a current-line highlight is drawn and
 * clears it after each syntax line is painted. offsetToX measures each token with the font its
 * style sets, and measureSegment corrects space widths by the display scale. xToOffset relies on
 * that measurement when usesSimpleMetrics is false, and otherwise uses the base editor.
 */
package com.welneria.codeeditor.editor;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.GraphicsUtils;
import com.welneria.internal.gui.LineHighlightState;
import com.welneria.internal.util.StringUtils;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.install4j.runtime.beans.LightOrDarkColor;
import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.CodeEditorPainter;
import com.jidesoft.editor.SyntaxStyle;
import com.jidesoft.editor.SyntaxStyleSchema;
import com.jidesoft.editor.caret.CaretPosition;
import com.jidesoft.editor.tokenmarker.Token;
import com.jidesoft.editor.tokenmarker.TokenMarker;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.UIManager;
import javax.swing.text.Segment;

public class SyntaxCodeEditor extends CodeEditor {
    public final static String NAME = "codeEditor";

    public SyntaxCodeEditor() {
        setName(NAME);
        // Line numbers are dark red in light themes and use the ButtonSizes color in dark ones.
        getLineNumberMargin().setForeground(new LightOrDarkColor(new Color(128, 0, 0), ButtonSizes.DARK_LINE_NUMBER_COLOR));
        // Repaints on every focus gain and loss, so painting that depends on focus is redrawn.
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Set after super.updateUI, so the border follows ScrollPane.border after each
        // look-and-feel change.
        setBorder(UIManager.getBorder("ScrollPane.border"));
    }

    protected CodeEditorPainter createCodeEditorPainter(CodeEditor codeEditor) {
        CodeEditorPainter painter = new CodeEditorPainter(codeEditor) {
            @Override
            protected void paintLineHighlight(Graphics gfx, int height, int y, CaretPosition caretPosition, CaretPosition dotPosition, int maxLineDigits) {
                super.paintLineHighlight(gfx, height, y, caretPosition, dotPosition, maxLineDigits);
                LineHighlightState.setActive(true);
            }

            @Override
            protected int paintSyntaxLine(Graphics gfx, TokenMarker tokenMarker, int line, int x, int y, int height, CaretPosition caretPosition, CaretPosition dotPosition, Font defaultFont, Color defaultColor, int lineStartOffset, int lineEndOffset, boolean merged) {
                // The finally block clears the flag even when painting throws, so a failed paint
                // does not leave it set.
                try {
                    return super.paintSyntaxLine(gfx, tokenMarker, line, x, y, height, caretPosition, dotPosition, defaultFont, defaultColor,
                            lineStartOffset, lineEndOffset, merged);
                } finally {
                    LineHighlightState.setActive(false);
                }
            }
        };
        painter.setBackground(BorderUtils.getTextBackground());
        painter.setForeground(new LazyUiManagerColor("TextArea.foreground"));
        return painter;
    }

    /**
     * Public entry to the private offsetToX; xToOffset calls it for each candidate offset.
     */
    public int _offsetToX(int offset) {
        return offsetToX(offset);
    }

    private boolean usesSimpleMetrics() {
        // When the painter has no graphics context, the metrics count as simple and xToOffset uses
        // the base behavior.
        Graphics2D g2d = (Graphics2D) _painter.getGraphics();
        if (g2d != null) {
            boolean simple = GraphicsUtils.usesSimpleMetrics(g2d);
            g2d.dispose();
            return simple;
        } else {
            return true;
        }
    }

    private int offsetToX(int offset) {
        TokenMarker tokenMarker = getTokenMarker();

        int line = getLineNumber(offset);

        if (line >= 0 && line < getLineCount()) {
            if (offset == 0 && line == 0 || !getLineText(line, lineSegment)) {
                return _horizontalOffset;
            }

            // calculate logical offset for this line.
            int lineOffset = offset - getLineStartOffset(line);
            // lineSegment.offset is advanced past each measured token, while segmentStart keeps
            // the line start for the comparison below; each call refills lineSegment through
            // getLineText first.
            int segmentStart = lineSegment.offset;
            int x = _horizontalOffset;
            // get the first token
            Token tokens;
            if (tokenMarker != null) {
                // Tokens for one line are cached on the painter and reused when that line is asked
                // again; any other line is marked and becomes the cached line.
                if (_painter.getCurrentLineIndex() == line && _painter.getCurrentLineTokens() != null) {
                    tokens = _painter.getCurrentLineTokens();
                } else {
                    _painter.setCurrentLineIndex(line);
                    tokens = tokenMarker.markTokens(lineSegment, line);
                    _painter.setCurrentLineTokens(tokens);
                }
            } else {
                // Without a token marker, the whole line is a single NULL token followed by END.
                tokens = new Token(lineSegment.count, Token.NULL);
                tokens.next = new Token(0, Token.END);
            }

            // get font and styles
            Font font = _painter.getFont();
            SyntaxStyleSchema styles = getStyles();

            while (true) {
                byte id = tokens.id;
                // end-of-line token
                if (id == Token.END) {
                    return x;
                }
                SyntaxStyle style = styles.getStyle(id);
                Graphics2D g2d = (Graphics2D) _painter.getGraphics();
                FontMetrics fm;
                if (g2d == null) {
                    fm = _painter.getFontMetrics();
                } else {
                    // Styled tokens set their own font flags, and plain ones only reset the font
                    // if it differs, so the metrics match the painted text; without graphics, the
                    // painter's own metrics are used.
                    if (style != null && (id != 0 || style.getForeground() != null)) {
                        style.setGraphicsFlags(g2d, font);
                    } else if (!font.equals(g2d.getFont())) {
                        g2d.setFont(font);
                    }
                    fm = g2d.getFontMetrics();
                }

                // calculate segment width
                int segmentCount = tokens.length;
                // For tokens of length 4 and 6 with lineOffset 5, the first token fails 5 < 4, so
                // its full width is added and the offset moves by 4. The second passes 5 < 10, so
                // count becomes 5 - 4 = 1 and one character is measured.
                if (lineOffset + segmentStart < lineSegment.offset + segmentCount) {
                    lineSegment.count = lineOffset - (lineSegment.offset - segmentStart);
                    int width = measureSegment(lineSegment, fm, g2d);
                    if (g2d != null) {
                        g2d.dispose();
                    }
                    return x + width;
                }
                // A fresh Graphics is fetched and disposed on each pass of the loop.
                lineSegment.count = segmentCount;
                x += measureSegment(lineSegment, fm, g2d);
                if (g2d != null) {
                    g2d.dispose();
                }
                lineSegment.offset += segmentCount;

                tokens = tokens.next;
            }
        }
        return _horizontalOffset;
    }

    /**
     * Subtracts, per space, the gap between the scaled space width and its rounded-up value. For a
     * space width of 3 at scale 1.5, that is 4.5 rounded to 5, so diff = 0.5 / 1.5 ≈ 0.33, and
     * 30-pixel text with three spaces yields 29. An empty segment measures 0.
     */
    private int measureSegment(Segment segment, FontMetrics fm, Graphics2D g2d) {
        if (segment.count > 0) {
            String text = segment.toString();
            double factor = GraphicsUtils.getScaleFactor(g2d);
            double space = fm.stringWidth(" ") * factor;
            double diff = (Math.ceil(space) - space) / factor;
            return (int) Math.round(fm.stringWidth(text) - StringUtils.countOccurrences(' ', text) * diff);
        } else {
            return 0;
        }
    }

    /**
     * With non-simple metrics, scans the line and returns the first offset whose _offsetToX
     * reaches x. If none does, such as when x lies past the line's end, or if metrics are simple,
     * the base result is used.
     */
    @Override
    public int xToOffset(int line, int x) {
        if (!usesSimpleMetrics()) {
            int startOffset = getLineStartOffset(line);
            String lineText = getLineText(line);
            for (int i = 0; i < lineText.length(); i++) {
                if (_offsetToX(startOffset + i) >= x) {
                    return startOffset + i;
                }
            }
        }
        return super.xToOffset(line, x);
    }
}
