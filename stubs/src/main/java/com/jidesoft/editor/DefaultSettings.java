// Stands in for com.jidesoft.editor.DefaultSettings of the commercial JIDE Code Editor (not served): the
// settings a new CodeEditor starts with (input handler, styles, font, tab size).
package com.jidesoft.editor;

import com.jidesoft.editor.action.DefaultInputHandler;
import com.jidesoft.editor.action.InputHandler;

import java.awt.Font;

public class DefaultSettings {
    private static final DefaultSettings DEFAULTS = new DefaultSettings();

    private InputHandler inputHandler = new DefaultInputHandler();
    private SyntaxStyleSchema styles = SyntaxStyleSchema.createDefault();
    private Font font = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    private int tabSize = 4;

    public static DefaultSettings getDefaults() {
        return DEFAULTS;
    }

    public InputHandler getInputHandler() { return inputHandler; }
    public void setInputHandler(InputHandler handler) { inputHandler = handler; }
    public SyntaxStyleSchema getStyles() { return styles; }
    public void setStyles(SyntaxStyleSchema styles) { this.styles = styles; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public int getTabSize() { return tabSize; }
    public void setTabSize(int tabSize) { this.tabSize = tabSize; }
}
