package com.install4j;

/**
 * Reads bitness values ("32", "64", also "x64", "amd64", "aarch64", "arm64").
 */
public class BitnessUtil {
    public static boolean is64Bit(String bitness) {
        return bitness != null && (bitness.contains("64"));
    }
}
