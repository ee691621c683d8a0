package com.welneria.internal.util;

import java.util.List;

/**
 * Splits and joins command lines; joined arguments with white space or quotes are quoted.
 */
public class CommandLineUtil {
    public static void splitCommandLine(List<String> target, String commandLine) {
        StringUtils.splitCommandLine(target, commandLine);
    }

    public static String joinCommandLine(String[] args) {
        StringBuilder result = new StringBuilder();
        for (String arg : args) {
            if (!result.isEmpty()) {
                result.append(' ');
            }
            if (arg.isEmpty() || arg.chars().anyMatch(c -> Character.isWhitespace(c) || c == '"')) {
                result.append('"').append(arg.replace("\"", "\\\"")).append('"');
            } else {
                result.append(arg);
            }
        }
        return result.toString();
    }
}
