package com.install4j.stream.dmg.hfs;

/**
 * The order of file names in an HFS+ catalog: UTF-16 units compared after case folding, with
 * the characters that HFS+ ignores in names left out.
 */
public class StringOrder {

    public static int compare(String s1, String s2) {
        int i1 = 0;
        int i2 = 0;
        while (true) {
            char c1 = 0;
            char c2 = 0;
            while (i1 < s1.length() && (c1 = fold(s1.charAt(i1++))) == 0) {
            }
            while (i2 < s2.length() && (c2 = fold(s2.charAt(i2++))) == 0) {
            }
            if (c1 != c2) {
                return c1 < c2 ? -1 : 1;
            }
            if (c1 == 0) {
                return 0;
            }
        }
    }

    /**
     * The case-folded character, or 0 for an ignorable one.
     */
    private static char fold(char c) {
        if ((c >= 0x200C && c <= 0x200F) || (c >= 0x202A && c <= 0x202E) || (c >= 0x206A && c <= 0x206F) || c == 0xFEFF || c == 0) {
            return 0;
        }
        return Character.toLowerCase(c);
    }
}
