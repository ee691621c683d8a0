package com.welneria.codeeditor.analysis.eclipse.support;

import java.util.Hashtable;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;

/**
 * The global JDT settings of the analysis: the latest language level, completion of the members
 * the script can see only, and the indentation that generated code gets.
 */
public class EclipseSupport {

    private EclipseSupport() {
    }

    public static void initialize() {
        Hashtable<String, String> options = JavaCore.getOptions();
        JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
        options.put(DefaultCodeFormatterConstants.FORMATTER_TAB_CHAR, JavaCore.SPACE);
        options.put(JavaCore.CODEASSIST_VISIBILITY_CHECK, JavaCore.ENABLED);
        JavaCore.setOptions(options);
    }

    /**
     * The indentation size of the code that quick fixes and assists generate.
     */
    public static void setIndentationSize(int indentationSize) {
        Hashtable<String, String> options = JavaCore.getOptions();
        options.put(DefaultCodeFormatterConstants.FORMATTER_TAB_SIZE, String.valueOf(indentationSize));
        options.put(DefaultCodeFormatterConstants.FORMATTER_INDENTATION_SIZE, String.valueOf(indentationSize));
        JavaCore.setOptions(options);
    }
}
