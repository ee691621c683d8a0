// Stands in for com.jidesoft.editor.tokenmarker.HTMLTokenMarker of the commercial JIDE Code Editor (not
// served): HTML markup: tags, attribute values, entities and comments (which may span lines).
package com.jidesoft.editor.tokenmarker;

import javax.swing.text.Segment;

public class HTMLTokenMarker extends TokenMarker {
    @Override
    protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
        char[] a = line.array;
        int end = line.offset + line.count;
        int i = line.offset;
        byte state = token;
        while (i < end) {
            if (state == Token.COMMENT1) {
                int close = indexOf(a, i, end, "-->");
                int stop = close < 0 ? end : close + 3;
                addToken(stop - i, Token.COMMENT1);
                i = stop;
                if (close >= 0) {
                    state = Token.NULL;
                }
            } else if (state == Token.KEYWORD1) {
                if (a[i] == '"' || a[i] == '\'') {
                    int close = i + 1;
                    while (close < end && a[close] != a[i]) {
                        close++;
                    }
                    int stop = Math.min(close + 1, end);
                    addToken(stop - i, Token.LITERAL1);
                    i = stop;
                } else {
                    if (a[i] == '>') {
                        state = Token.NULL;
                    }
                    addToken(1, a[i] == '=' ? Token.OPERATOR : Token.KEYWORD1);
                    i++;
                }
            } else if (a[i] == '<') {
                if (indexOf(a, i, Math.min(end, i + 4), "<!--") == i) {
                    state = Token.COMMENT1;
                } else {
                    state = Token.KEYWORD1;
                    addToken(1, Token.KEYWORD1);
                    i++;
                }
            } else if (a[i] == '&') {
                int semi = i + 1;
                while (semi < end && semi - i < 10 && a[semi] != ';' && !Character.isWhitespace(a[semi])) {
                    semi++;
                }
                int stop = semi < end && a[semi] == ';' ? semi + 1 : i + 1;
                addToken(stop - i, stop > i + 1 ? Token.LITERAL2 : Token.NULL);
                i = stop;
            } else {
                addToken(1, Token.NULL);
                i++;
            }
        }
        return state;
    }

    private static int indexOf(char[] a, int from, int end, String s) {
        outer:
        for (int i = from; i + s.length() <= end; i++) {
            for (int j = 0; j < s.length(); j++) {
                if (a[i + j] != s.charAt(j)) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
