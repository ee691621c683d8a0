package com.install4j.compiler;

import com.install4j.config.associations.ExtraContent;

import java.io.PrintWriter;

/**
 * Shell script fragments the project adds to generated scripts (launcher scripts, package
 * scripts), with variables resolved and Unix line ends.
 */
public class CustomScriptSupport {
    private CustomScriptSupport() {
    }

    /**
     * The text of the fragment, "" if there is none.
     */
    public static String getScriptText(ExtraContent script) {
        if (script == null) {
            return "";
        }
        String content = script.getContent(true);
        return content == null ? "" : content.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * The text of the fragment ending with a line end, "" if there is none, for appending to a
     * script.
     */
    public static String toScriptText(ExtraContent script) {
        String text = getScriptText(script);
        if (text.isBlank()) {
            return "";
        }
        return text.endsWith("\n") ? text : text + "\n";
    }

    /**
     * Writes the fragment into a script, nothing if there is none.
     */
    public static void writeScript(PrintWriter writer, ExtraContent script) {
        String text = toScriptText(script);
        if (!text.isEmpty()) {
            writer.print(text);
        }
    }
}
