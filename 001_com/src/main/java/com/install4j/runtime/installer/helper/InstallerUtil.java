package com.install4j.runtime.installer.helper;

import com.install4j.api.Util;
import com.install4j.runtime.installer.config.ScriptClassOrigin;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for messages about compiled installer scripts.
 */
public class InstallerUtil {

    /**
     * Replaces the generated script class names in the text by the bean and property the script
     * belongs to, for example "Action "Run script" (123), property script".
     */
    public static String insertBeanNames(String text, Map<String, ScriptClassOrigin> classNameMapping) {
        String result = text;
        for (Map.Entry<String, ScriptClassOrigin> entry : classNameMapping.entrySet()) {
            ScriptClassOrigin origin = entry.getValue();
            StringBuilder name = new StringBuilder(origin.getBeanType());
            if (!origin.getBeanName().isEmpty()) {
                name.append(" \"").append(origin.getBeanName()).append('"');
            }
            if (!origin.getBeanId().isEmpty()) {
                name.append(" (").append(origin.getBeanId()).append(')');
            }
            if (!origin.getPropertyName().isEmpty()) {
                name.append(", property ").append(origin.getPropertyName());
            }
            // The name must end there: "I4jScript_Internal_1" is no part of "I4jScript_Internal_10".
            result = result.replaceAll(Pattern.quote(entry.getKey()) + "\\b", Matcher.quoteReplacement(name.toString()));
        }
        return result;
    }

    public static boolean isMacOS() {
        return Util.isMacOS();
    }

    /** Windows 11 reports itself under its own name. */
    public static boolean isWindows11() {
        return System.getProperty("os.name").equals("Windows 11");
    }
}
