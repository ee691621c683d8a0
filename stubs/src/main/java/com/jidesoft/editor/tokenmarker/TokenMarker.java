// Stands in for com.jidesoft.editor.tokenmarker.TokenMarker of the commercial JIDE Code Editor (not served):
// splits a line into tokens; the state at the end of a line (e.g. inside a comment) carries to the next.
package com.jidesoft.editor.tokenmarker;

import javax.swing.text.Segment;
import java.util.ArrayList;
import java.util.List;

public abstract class TokenMarker {
    private final List<Byte> lineStates = new ArrayList<>();
    private Token first;
    private Token last;

    /** The tokens of a line; the line index picks the state the previous line ended in. */
    public Token markTokens(Segment line, int lineIndex) {
        first = null;
        last = null;
        byte previous = lineIndex > 0 && lineIndex - 1 < lineStates.size() ? lineStates.get(lineIndex - 1) : Token.NULL;
        byte state = markTokensImpl(previous, line, lineIndex);
        while (lineStates.size() <= lineIndex) {
            lineStates.add(Token.NULL);
        }
        lineStates.set(lineIndex, state);
        Token end = Token.end();
        if (last == null) {
            first = end;
        } else {
            last.next = end;
        }
        return first;
    }

    /** Marks one line by addToken calls, returning the state at its end. */
    protected abstract byte markTokensImpl(byte token, Segment line, int lineIndex);

    protected void addToken(int length, byte id) {
        if (length <= 0) {
            return;
        }
        if (last != null && last.id == id) {
            last.length += length;
            return;
        }
        Token token = Token.link(length, id);
        if (last == null) {
            first = token;
        } else {
            last.next = token;
        }
        last = token;
    }
}
