package com.install4j.msi;

/**
 * The names of the streams in an MSI compound file. Runs of the characters 0-9, A-Z, a-z, '.' and
 * '_' are packed two to one character, tables carry the 0x4840 marker in front of their names.
 * Decoding drops that marker and a leading control character (the 5 before SummaryInformation),
 * and the '_' in front of a system table's name (_StringPool is decoded as StringPool).
 */
public class StreamNames {
    private static final char TABLE_MARKER = 0x4840;

    public static String encode(String name) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            int first = toSix(ch);
            if (first < 0) {
                out.append(ch);
                continue;
            }
            int second = i + 1 < name.length() ? toSix(name.charAt(i + 1)) : -1;
            if (second >= 0) {
                out.append((char)(0x3800 + first + (second << 6)));
                i++;
            } else {
                out.append((char)(0x4800 + first));
            }
        }
        return out.toString();
    }

    public static String decode(String name) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == TABLE_MARKER || (i == 0 && ch < 0x20)) {
                continue;
            }
            if (ch >= 0x3800 && ch < 0x4840) {
                if (ch >= 0x4800) {
                    out.append(fromSix(ch - 0x4800));
                } else {
                    int packed = ch - 0x3800;
                    out.append(fromSix(packed & 0x3f));
                    out.append(fromSix((packed >> 6) & 0x3f));
                }
            } else {
                out.append(ch);
            }
        }
        if (name.startsWith(String.valueOf(TABLE_MARKER)) && out.indexOf("_") == 0) {
            out.deleteCharAt(0);
        }
        return out.toString();
    }

    private static int toSix(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A' + 10;
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + 36;
        } else if (ch == '.') {
            return 62;
        } else if (ch == '_') {
            return 63;
        }
        return -1;
    }

    private static char fromSix(int value) {
        if (value < 10) {
            return (char)('0' + value);
        } else if (value < 36) {
            return (char)('A' + value - 10);
        } else if (value < 62) {
            return (char)('a' + value - 36);
        } else if (value == 62) {
            return '.';
        }
        return '_';
    }
}
