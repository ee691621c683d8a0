// Stands in for com.jidesoft.editor.SyntaxStyleSchema of the commercial JIDE Code Editor (not served): the
// SyntaxStyle of each token kind (Token ids).
package com.jidesoft.editor;

import com.jidesoft.editor.tokenmarker.Token;

import java.awt.Color;

public class SyntaxStyleSchema {
    private final SyntaxStyle[] styles = new SyntaxStyle[Token.ID_COUNT];

    public SyntaxStyle getStyle(int id) {
        return id >= 0 && id < styles.length ? styles[id] : null;
    }

    public void setStyle(int id, SyntaxStyle style) {
        styles[id] = style;
    }

    /** Comments grey and italic, keywords bold, literals green, markup blue. */
    public static SyntaxStyleSchema createDefault() {
        SyntaxStyleSchema schema = new SyntaxStyleSchema();
        schema.setStyle(Token.COMMENT1, new SyntaxStyle(new Color(0x808080), true, false));
        schema.setStyle(Token.COMMENT2, new SyntaxStyle(new Color(0x629755), true, false));
        schema.setStyle(Token.KEYWORD1, new SyntaxStyle(new Color(0x000080), false, true));
        schema.setStyle(Token.KEYWORD2, new SyntaxStyle(new Color(0x660E7A), false, true));
        schema.setStyle(Token.KEYWORD3, new SyntaxStyle(new Color(0x0000FF), false, false));
        schema.setStyle(Token.LITERAL1, new SyntaxStyle(new Color(0x008000), false, true));
        schema.setStyle(Token.LITERAL2, new SyntaxStyle(new Color(0x0000FF), false, false));
        schema.setStyle(Token.LABEL, new SyntaxStyle(new Color(0x990000), false, true));
        schema.setStyle(Token.OPERATOR, new SyntaxStyle(new Color(0x000000), false, true));
        schema.setStyle(Token.INVALID, new SyntaxStyle(Color.RED, false, true));
        return schema;
    }
}
