// Stands in for com.jidesoft.editor.tokenmarker.PropsTokenMarker of the commercial JIDE Code Editor (not
// served): Java properties lines: comments (# or !), keys, the separator and values.
package com.jidesoft.editor.tokenmarker;

import javax.swing.text.Segment;

public class PropsTokenMarker extends TokenMarker {
    @Override
    protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
        char[] a = line.array;
        int start = line.offset;
        int end = start + line.count;
        int i = start;
        while (i < end && Character.isWhitespace(a[i])) {
            i++;
        }
        boolean continued = token == Token.LITERAL1;
        if (!continued && i < end && (a[i] == '#' || a[i] == '!')) {
            addToken(line.count, Token.COMMENT1);
            return Token.NULL;
        }
        int valueStart = start;
        if (!continued) {
            int key = i;
            while (key < end && a[key] != '=' && a[key] != ':' && !Character.isWhitespace(a[key])) {
                key += a[key] == '\\' ? 2 : 1;
            }
            key = Math.min(key, end);
            addToken(key - start, Token.KEYWORD1);
            int sep = key;
            while (sep < end && (Character.isWhitespace(a[sep]) || ((a[sep] == '=' || a[sep] == ':') && sep == firstSeparator(a, key, end)))) {
                sep++;
            }
            addToken(sep - key, Token.OPERATOR);
            valueStart = sep;
        }
        addToken(end - valueStart, Token.NULL);
        boolean continues = line.count > 0 && a[end - 1] == '\\';
        return continues ? Token.LITERAL1 : Token.NULL;
    }

    private static int firstSeparator(char[] a, int from, int end) {
        for (int i = from; i < end; i++) {
            if (a[i] == '=' || a[i] == ':') {
                return i;
            }
            if (!Character.isWhitespace(a[i])) {
                return -1;
            }
        }
        return -1;
    }
}
