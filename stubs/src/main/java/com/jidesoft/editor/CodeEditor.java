// Stands in for com.jidesoft.editor.CodeEditor of the commercial JIDE Code Editor (not served): a syntax
// coloured text editor in a scroll pane, with line numbers. The editor holds the keyboard focus: key presses
// go to its InputHandler (shortcut schema commands) and otherwise to the painter, a JTextArea on the
// SyntaxDocument that does caret, selection and editing. Offsets, lines and CaretPositions are model values.
package com.jidesoft.editor;

import com.jidesoft.editor.action.DefaultInputHandler;
import com.jidesoft.editor.action.InputHandler;
import com.jidesoft.editor.caret.CaretPosition;
import com.jidesoft.editor.highlight.Highlighter;
import com.jidesoft.editor.tokenmarker.TokenMarker;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class CodeEditor extends JPanel {
    protected CodeEditorPainter _painter;
    protected int _horizontalOffset;
    protected Segment lineSegment = new Segment();

    private final JScrollPane scrollPane = new JScrollPane();
    private final LineNumberMargin lineNumberMargin = new LineNumberMargin();
    private final SelectionModel selectionModel = new SelectionModel();
    private final FoldingModel foldingModel = new FoldingModel();
    private SyntaxDocument document;
    private InputHandler inputHandler;
    private SyntaxStyleSchema styles;
    private int tabSize = 4;
    private boolean virtualSpaceAllowed;
    private Highlighter highlighter;
    private Highlighter fixedHighlighter;
    private MarkerArea markerArea;
    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }
    };

    public CodeEditor() {
        super(new BorderLayout());
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        initializeDefaultSettings(DefaultSettings.getDefaults());
        setDocument(new SyntaxDocument());
        scrollPane.setRowHeaderView(lineNumberMargin);
        add(scrollPane, BorderLayout.CENTER);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                _painter.getCaret().setVisible(true);
                _painter.getCaret().setSelectionVisible(true);
            }

            @Override
            public void focusLost(FocusEvent e) {
                _painter.getCaret().setVisible(false);
            }
        });
    }

    /** Takes input handler, styles, font and tab size from the settings. */
    public void initializeDefaultSettings(DefaultSettings defaultSettings) {
        inputHandler = defaultSettings.getInputHandler();
        styles = defaultSettings.getStyles();
        tabSize = defaultSettings.getTabSize();
        super.setFont(defaultSettings.getFont());
    }

    protected CodeEditorPainter createCodeEditorPainter(CodeEditor codeEditor) {
        return new CodeEditorPainter(codeEditor);
    }

    public SyntaxDocument getDocument() {
        return document;
    }

    /** Shows another document; the painter is made anew for it. */
    public void setDocument(SyntaxDocument document) {
        TokenMarker marker = this.document == null ? null : this.document.getTokenMarker();
        if (this.document != null) {
            this.document.removeDocumentListener(documentListener);
        }
        this.document = document;
        if (document.getTokenMarker() == null && marker != null) {
            document.setTokenMarker(marker);
        }
        document.putProperty(javax.swing.text.PlainDocument.tabSizeAttribute, tabSize);
        document.addDocumentListener(documentListener);
        _painter = createCodeEditorPainter(this);
        _painter.setFont(getFont());
        _painter.setTabSize(tabSize);
        _painter.setMargin(new java.awt.Insets(0, 2, 0, 2));
        _horizontalOffset = _painter.getInsets().left;
        _painter.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
            }
        });
        highlighter = new Highlighter(_painter);
        fixedHighlighter = new Highlighter(_painter);
        scrollPane.setViewportView(_painter);
        changed();
    }

    private void changed() {
        if (_painter != null) {
            _painter.setCurrentLineIndex(-1);
            _painter.setCurrentLineTokens(null);
        }
        lineNumberMargin.revalidate();
        lineNumberMargin.repaint();
        if (markerArea != null) {
            markerArea.repaint();
        }
    }

    public CodeEditorPainter getPainter() { return _painter; }

    /** A strip that marks the highlighted lines over the whole text; a click moves the caret there. */
    public JComponent getMarkerArea() {
        if (markerArea == null) {
            markerArea = new MarkerArea();
        }
        return markerArea;
    }
    public JComponent getLineNumberMargin() { return lineNumberMargin; }
    public InputHandler getInputHandler() { return inputHandler; }
    public void setInputHandler(InputHandler handler) { inputHandler = handler; }
    public SyntaxStyleSchema getStyles() { return styles; }
    public void setStyles(SyntaxStyleSchema styles) { this.styles = styles; repaint(); }
    public TokenMarker getTokenMarker() { return document.getTokenMarker(); }
    public SelectionModel getSelectionModel() { return selectionModel; }
    public FoldingModel getFoldingModel() { return foldingModel; }
    public Highlighter getHighlighter() { return highlighter; }
    public Highlighter getFixedHighlighter() { return fixedHighlighter; }
    public boolean isVirtualSpaceAllowed() { return virtualSpaceAllowed; }
    public void setVirtualSpaceAllowed(boolean allowed) { virtualSpaceAllowed = allowed; }

    public void setTokenMarker(TokenMarker tokenMarker) {
        document.setTokenMarker(tokenMarker);
        changed();
        repaint();
    }

    /** The shortcut schema manager of the input handler, if it has one. */
    public ShortcutSchemaManager getShortcutSchemaManager() {
        return inputHandler instanceof DefaultInputHandler h ? h.getShortcutSchemaManager() : null;
    }

    public void setHorizontalScrollBarPolicy(int policy) {
        scrollPane.setHorizontalScrollBarPolicy(policy == 0 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : policy);
    }

    public void setVerticalScrollBarPolicy(int policy) {
        scrollPane.setVerticalScrollBarPolicy(policy == 0 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : policy);
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (_painter != null) {
            _painter.setFont(font);
            lineNumberMargin.setFont(font);
            changed();
        }
    }

    public int getTabSize() {
        return tabSize;
    }

    public void setTabSize(int tabSize) {
        this.tabSize = tabSize;
        document.putProperty(javax.swing.text.PlainDocument.tabSizeAttribute, tabSize);
        _painter.setTabSize(tabSize);
    }

    private KeyEvent handledEvent;

    /**
     * After the key listeners and the editor's own bindings, and before the bindings of its ancestors and
     * window (a dialog's default button), a key goes to the InputHandler and then to the painter.
     */
    @Override
    protected boolean processKeyBinding(javax.swing.KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        if (super.processKeyBinding(ks, e, condition, pressed)) {
            return true;
        }
        if (condition != WHEN_FOCUSED || e == handledEvent) {
            return false;
        }
        handledEvent = e;
        if (inputHandler != null && inputHandler.handleKeyEvent(this, e)) {
            return true;
        }
        if (overwriteEnabled && e.getID() == KeyEvent.KEY_TYPED && !Character.isISOControl(e.getKeyChar()) && !getSelectionModel().hasSelection()
                && getCaretPosition() < getLineEndOffset(getLineNumber(getCaretPosition())) - 1) {
            select(getCaretPosition(), getCaretPosition() + 1);
        }
        KeyEvent copy = new KeyEvent(_painter, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
        _painter.processKey(copy);
        if (copy.isConsumed()) {
            e.consume();
            return true;
        }
        return false;
    }

    // --- text ---

    public String getText() {
        return _painter.getText();
    }

    public void setText(String text) {
        _painter.setText(text);
        _painter.setCaretPosition(0);
    }

    public int getCaretPosition() { return _painter.getCaretPosition(); }

    public void setCaretPosition(int position) {
        _painter.setCaretPosition(Math.max(0, Math.min(position, document.getLength())));
        scrollToCaret();
    }

    public void scrollToCaret() {
        try {
            Rectangle2D r = _painter.modelToView2D(_painter.getCaretPosition());
            if (r != null) {
                _painter.scrollRectToVisible(r.getBounds());
            }
        } catch (BadLocationException ignored) {
        }
    }

    public String getSelectedText() { return _painter.getSelectedText(); }
    public void setSelectedText(String text) { _painter.replaceSelection(text); }
    public int getSelectionStart() { return _painter.getSelectionStart(); }
    public int getSelectionEnd() { return _painter.getSelectionEnd(); }
    public void select(int start, int end) { _painter.select(start, end); }
    public void selectAll() { _painter.selectAll(); }
    public void clipboardCopy() { _painter.copy(); }
    public void clipboardCut() { if (isEditable()) _painter.cut(); }
    public void clipboardPaste() { if (isEditable()) _painter.paste(); }
    public boolean isEditable() { return _painter.isEditable(); }
    public void setEditable(boolean editable) { _painter.setEditable(editable); }

    public void undo() {
        if (document.getUndoManager() != null && document.getUndoManager().canUndo()) {
            document.getUndoManager().undo();
        }
    }

    public void redo() {
        if (document.getUndoManager() != null && document.getUndoManager().canRedo()) {
            document.getUndoManager().redo();
        }
    }

    /** Removes the caret's line. */
    public void deleteLine() {
        int line = getLineNumber(getCaretPosition());
        int start = getLineStartOffset(line);
        int end = Math.min(getLineEndOffset(line), document.getLength());
        try {
            document.remove(start, end - start);
        } catch (BadLocationException ignored) {
        }
    }

    // --- editing commands ---

    private String lastSearch;
    private boolean selectionRectangular;
    private boolean overwriteEnabled;

    /** In overwrite mode a typed character replaces the one after the caret. */
    public boolean isOverwriteEnabled() {
        return overwriteEnabled;
    }

    public void setOverwriteEnabled(boolean overwriteEnabled) {
        this.overwriteEnabled = overwriteEnabled;
    }

    /** Breaks the line at the caret, leaving the caret before the break. */
    public void splitLine() {
        int caret = getCaretPosition();
        setSelectedText("\n");
        setCaretPosition(caret);
    }

    /** Comments the selected lines out with //, or removes the // if all of them have it. */
    public void toggleLineComments() {
        int[] lines = selectedLines();
        boolean commented = true;
        for (int line = lines[0]; line <= lines[1]; line++) {
            commented &= getLineText(line).stripLeading().startsWith("//");
        }
        for (int line = lines[1]; line >= lines[0]; line--) {
            int start = getLineStartOffset(line);
            if (commented) {
                int at = start + getLineText(line).indexOf("//");
                replaceRange(at, at + 2, "");
            } else {
                replaceRange(start, start, "//");
            }
        }
    }

    /** Puts the selection into a block comment, or takes a selected block comment out of it. */
    public void toggleBlockComment() {
        String selected = getSelectedText();
        if (selected == null || selected.isEmpty()) {
            return;
        }
        int start = getSelectionStart();
        String changed = selected.startsWith("/*") && selected.endsWith("*/") && selected.length() >= 4
                ? selected.substring(2, selected.length() - 2) : "/*" + selected + "*/";
        setSelectedText(changed);
        select(start, start + changed.length());
    }

    private void replaceRange(int start, int end, String text) {
        try {
            document.remove(start, end - start);
            document.insertString(start, text, null);
        } catch (BadLocationException ignored) {
        }
    }

    /** Deletes the character after the caret, or the selection. */
    public void deleteChar() {
        if (getSelectionModel().hasSelection()) {
            setSelectedText("");
        } else if (getCaretPosition() < document.getLength()) {
            replaceRange(getCaretPosition(), getCaretPosition() + 1, "");
        }
    }

    /** Deletes from the caret to the end of the word. */
    public void deleteWord() {
        String text = getText();
        int start = getCaretPosition();
        int end = start;
        while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
            end++;
        }
        while (end == start && end < text.length() && !Character.isJavaIdentifierPart(text.charAt(end))) {
            end++;
        }
        replaceRange(start, end, "");
    }

    /** Inserts a copy of the selection, or of the caret's line, after it. */
    public void duplicateSelection() {
        if (getSelectionModel().hasSelection()) {
            int end = getSelectionEnd();
            String selected = getSelectedText();
            replaceRange(end, end, selected);
            select(end, end + selected.length());
        } else {
            int line = getLineNumber(getCaretPosition());
            int start = getLineStartOffset(line);
            String lineText = getLineText(line);
            replaceRange(start, start, lineText.endsWith("\n") ? lineText : lineText + "\n");
        }
    }

    private int[] selectedLines() {
        int start = getSelectionModel().hasSelection() ? getSelectionStart() : getCaretPosition();
        int end = getSelectionModel().hasSelection() ? Math.max(start, getSelectionEnd() - 1) : start;
        return new int[] {getLineNumber(start), getLineNumber(end)};
    }

    /** Indents the selected lines by the tab size. */
    public void indentSelection() {
        int[] lines = selectedLines();
        for (int line = lines[1]; line >= lines[0]; line--) {
            int start = getLineStartOffset(line);
            replaceRange(start, start, " ".repeat(getTabSize()));
        }
    }

    /** Removes up to the tab size of leading spaces from the selected lines. */
    public void unindentSelection() {
        int[] lines = selectedLines();
        for (int line = lines[1]; line >= lines[0]; line--) {
            String text = getLineText(line);
            int spaces = 0;
            while (spaces < text.length() && spaces < getTabSize() && text.charAt(spaces) == ' ') {
                spaces++;
            }
            int start = getLineStartOffset(line);
            replaceRange(start, start + spaces, "");
        }
    }

    /** Joins the caret's line with the next one, leaving one space between them. */
    public void joinLines() {
        int line = getLineNumber(getCaretPosition());
        if (line + 1 < getLineCount()) {
            int end = getLineEndOffset(line) - 1;
            String next = getLineText(line + 1);
            int spaces = next.length() - next.stripLeading().length();
            replaceRange(end, end + 1 + spaces, " ");
        }
    }

    /** Selects the word at the caret. */
    public void selectWord() {
        String text = getText();
        int start = getCaretPosition();
        int end = start;
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
            end++;
        }
        select(start, end);
    }

    /** Upper case for a lower case selection, lower case otherwise. */
    public void toggleCase() {
        String selected = getSelectedText();
        if (selected != null && !selected.isEmpty()) {
            int start = getSelectionStart();
            String changed = selected.equals(selected.toLowerCase()) ? selected.toUpperCase() : selected.toLowerCase();
            setSelectedText(changed);
            select(start, start + changed.length());
        }
    }

    public boolean isSelectionRectangular() {
        return selectionRectangular;
    }

    public void setSelectionRectangular(boolean rectangular) {
        selectionRectangular = rectangular;
    }

    /** Asks for text and selects its next occurrence. */
    public void find() {
        String text = JOptionPane.showInputDialog(this, "Find:", lastSearch);
        if (text != null && !text.isEmpty()) {
            lastSearch = text;
            findNext();
        }
    }

    /** Selects the given text from the caret on; an empty text repeats the last search. */
    public void quickSearch(String text) {
        if (text != null && !text.isEmpty()) {
            lastSearch = text;
            findNext();
        } else {
            find();
        }
    }

    public void findNext() {
        if (lastSearch != null) {
            int index = getText().indexOf(lastSearch, getSelectionModel().hasSelection() ? getSelectionEnd() : getCaretPosition());
            if (index < 0) {
                index = getText().indexOf(lastSearch);
            }
            if (index >= 0) {
                select(index, index + lastSearch.length());
            }
        }
    }

    public void findPrevious() {
        if (lastSearch != null) {
            int from = (getSelectionModel().hasSelection() ? getSelectionStart() : getCaretPosition()) - 1;
            int index = from < 0 ? -1 : getText().lastIndexOf(lastSearch, from);
            if (index < 0) {
                index = getText().lastIndexOf(lastSearch);
            }
            if (index >= 0) {
                select(index, index + lastSearch.length());
            }
        }
    }

    /** Asks for a text and its replacement and replaces every occurrence. */
    public void replace() {
        String text = JOptionPane.showInputDialog(this, "Find:", lastSearch);
        if (text == null || text.isEmpty()) {
            return;
        }
        String replacement = JOptionPane.showInputDialog(this, "Replace with:", "");
        if (replacement != null) {
            lastSearch = text;
            int caret = getCaretPosition();
            setText(getText().replace(text, replacement));
            setCaretPosition(Math.min(caret, document.getLength()));
        }
    }

    /** Asks for a line number and moves the caret to the start of that line. */
    public void promptGotoLine() {
        String input = JOptionPane.showInputDialog(this, "Go to line:", String.valueOf(getLineNumber(getCaretPosition()) + 1));
        if (input != null) {
            try {
                int line = Math.max(1, Math.min(Integer.parseInt(input.trim()), getLineCount()));
                setCaretPosition(getLineStartOffset(line - 1));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /** Shows the text on the clipboard in a dialog where it can be edited before it is pasted. */
    public void pasteWithDialog() {
        try {
            Object data = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
            javax.swing.JTextArea area = new javax.swing.JTextArea(String.valueOf(data), 10, 40);
            if (JOptionPane.showConfirmDialog(this, new JScrollPane(area), "Paste", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                setSelectedText(area.getText());
            }
        } catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException ignored) {
        }
    }

    // --- lines and positions ---

    private Element root() {
        return document.getDefaultRootElement();
    }

    public int getLineCount() { return root().getElementCount(); }

    public int getLineNumber(int offset) { return root().getElementIndex(offset); }

    public int getLineStartOffset(int line) {
        Element e = root().getElement(line);
        return e == null ? -1 : e.getStartOffset();
    }

    /** The offset after the line's end of line character. */
    public int getLineEndOffset(int line) {
        Element e = root().getElement(line);
        return e == null ? -1 : e.getEndOffset();
    }

    public String getLineText(int line) {
        Segment s = new Segment();
        return getLineText(line, s) ? s.toString() : null;
    }

    /** Fills the segment with the line's text without its end of line; false if there is no such line. */
    public boolean getLineText(int line, Segment segment) {
        Element e = root().getElement(line);
        if (e == null) {
            return false;
        }
        int end = Math.min(e.getEndOffset() - 1, document.getLength());
        try {
            document.getText(e.getStartOffset(), end - e.getStartOffset(), segment);
            return true;
        } catch (BadLocationException ex) {
            return false;
        }
    }

    public CaretPosition offsetToModelPosition(int offset) {
        int line = getLineNumber(offset);
        return new CaretPosition(line, offset - getLineStartOffset(line));
    }

    public int modelPositionToOffset(CaretPosition position) {
        int line = Math.max(0, Math.min(position.line, getLineCount() - 1));
        int start = getLineStartOffset(line);
        int length = Math.min(getLineEndOffset(line) - 1, document.getLength()) - start;
        return start + Math.max(0, Math.min(position.column, length));
    }

    /** Without folding, view and model positions are the same. */
    public CaretPosition viewToModelPosition(CaretPosition position) {
        return new CaretPosition(position.line, position.column);
    }

    public CaretPosition modelToViewPosition(CaretPosition position) {
        return new CaretPosition(position.line, position.column);
    }

    /** The line at a painter y coordinate. */
    public int yToLine(int y) {
        int offset = _painter.viewToModel2D(new Point(0, y));
        return offset < 0 ? 0 : getLineNumber(offset);
    }

    public int lineToY(int line) {
        try {
            Rectangle2D r = _painter.modelToView2D(getLineStartOffset(line));
            return r == null ? 0 : (int)r.getY();
        } catch (BadLocationException e) {
            return 0;
        }
    }

    /** The offset nearest a painter x coordinate on the line. */
    public int xToOffset(int line, int x) {
        int start = getLineStartOffset(line);
        int end = Math.min(getLineEndOffset(line) - 1, document.getLength());
        int offset = _painter.viewToModel2D(new Point(x, lineToY(line)));
        return Math.max(start, Math.min(offset, end));
    }

    public int xToColumn(int line, int x) {
        return xToOffset(line, x) - getLineStartOffset(line);
    }

    public int offsetToX(int line, int offset) {
        try {
            Rectangle2D r = _painter.modelToView2D(getLineStartOffset(line) + offset);
            return r == null ? _horizontalOffset : (int)r.getX();
        } catch (BadLocationException e) {
            return _horizontalOffset;
        }
    }

    /** Selection of the editor's text. */
    public class SelectionModel {
        public boolean hasSelection() {
            return _painter.getSelectionStart() != _painter.getSelectionEnd();
        }

        public void clearSelection() {
            _painter.select(_painter.getCaretPosition(), _painter.getCaretPosition());
        }

        /** Selects from start to end; the caret goes to end. */
        public void setSelection(int start, int end) {
            _painter.setCaretPosition(start);
            _painter.moveCaretPosition(end);
        }

        public int getSelectionStart() {
            return _painter.getSelectionStart();
        }

        public int getSelectionEnd() {
            return _painter.getSelectionEnd();
        }
    }

    /** Code folding is not drawn by this stand-in; the model keeps only whether it is enabled. */
    public static class FoldingModel {
        private boolean enabled;

        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
    }

    private class MarkerArea extends JComponent {
        MarkerArea() {
            setPreferredSize(new Dimension(12, 0));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int line = (int)((long)e.getY() * getLineCount() / Math.max(1, getHeight()));
                    setCaretPosition(getLineStartOffset(Math.min(line, getLineCount() - 1)));
                    CodeEditor.this.requestFocusInWindow();
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            int lines = Math.max(1, getLineCount());
            for (Highlighter h : new Highlighter[]{highlighter, fixedHighlighter}) {
                if (h == null) {
                    continue;
                }
                for (java.util.Map.Entry<int[], Color> e : h.getHighlights().entrySet()) {
                    int y = (int)((long)getLineNumber(e.getKey()[0]) * getHeight() / lines);
                    g.setColor(e.getValue());
                    g.fillRect(2, y, getWidth() - 4, 3);
                }
            }
        }
    }

    /** The line numbers beside the painter. */
    private class LineNumberMargin extends JComponent {
        LineNumberMargin() {
            setForeground(Color.GRAY);
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : CodeEditor.this.getFont());
            int digits = Math.max(3, String.valueOf(getLineCount()).length());
            int height = _painter == null ? 0 : _painter.getPreferredSize().height;
            return new Dimension(fm.charWidth('0') * digits + 10, height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Font font = CodeEditor.this.getFont();
            g.setFont(font);
            g.setColor(getForeground());
            FontMetrics fm = g.getFontMetrics();
            Rectangle clip = g.getClipBounds();
            int first = yToLine(clip.y);
            int last = yToLine(clip.y + clip.height);
            for (int line = first; line <= last && line < getLineCount(); line++) {
                try {
                    Rectangle2D r = _painter.modelToView2D(getLineStartOffset(line));
                    if (r == null) {
                        continue;
                    }
                    String text = String.valueOf(line + 1);
                    int y = (int)r.getY() + (int)((r.getHeight() - fm.getHeight()) / 2) + fm.getAscent();
                    g.drawString(text, getWidth() - 5 - fm.stringWidth(text), y);
                } catch (BadLocationException ignored) {
                }
            }
        }
    }
}
