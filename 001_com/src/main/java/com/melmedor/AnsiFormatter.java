/*
 * Wraps log text in ANSI colour sequences from IconMode.Ansi, but only while an ExeApp instance
 * exists and is in IDE mode; otherwise every format method returns its input unchanged.
 * logException uses these styles to report an exception through a BuildLogger: the messages along
 * the cause chain at info level, then the full stack trace at verbose level.
 */
package com.melmedor;

import com.welneria.internal.gui.IconMode;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.util.StringUtils;
import com.melmedor.launcher.BuildException;

public class AnsiFormatter {
    private static final String CAUSE_PREFIX = "Cause: ";

    static {
        // Runs once when the class loads, so the ANSI icon mode is registered with PanelStyles
        // before any format method can run.
        PanelStyles.register(IconMode.Ansi::new);
    }

    private AnsiFormatter() {

    }

    public static String formatHeading(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.HEADING_START + s + IconMode.Ansi.RESET;
    }

    public static String formatLink(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.colorOf("#" + s) + s + IconMode.Ansi.RESET_LABEL;
    }

    public static String formatError(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.ERROR_START + s + IconMode.Ansi.ERROR_END;
    }

    public static String formatHighlight(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.rgb("#C000C0") + s + IconMode.Ansi.RESET;
    }

    public static String formatSuccess(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.SUCCESS_START + s + IconMode.Ansi.SUCCESS_END;
    }

    public static String formatWarning(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.WARNING_START + s + IconMode.Ansi.WARNING_END;
    }

    public static String formatDetail(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.DETAIL_START + s + IconMode.Ansi.DETAIL_END;
    }

    public static String formatMuted(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.MUTED_START + s + IconMode.Ansi.MUTED_END;
    }

    public static String formatNote(String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.NOTE_START + s + IconMode.Ansi.NOTE_END;
    }

    public static String formatError2(String s) {
        return formatError(s);
    }

    public static String formatLabel(String label, String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.colorOf(label) + s + IconMode.Ansi.RESET_LABEL;
    }

    public static String formatValue(String label, String s) {
        if (!isAppRunning()) return s;
        return IconMode.Ansi.valueColor(label) + s + IconMode.Ansi.RESET_VALUE;
    }

    private static boolean isAppRunning() {
        // Before ExeApp.create or start, or after clearInstance, the instance is null and all
        // formatting is skipped.
        return ExeApp.getBuildDate() != null && ExeApp.getBuildDate().isIdeMode();
    }

    /**
     * Returns the innermost throwable of the chain, as found by logCause. The blank info line
     * separates the report from earlier output.
     */
    public static Throwable logException(BuildLogger logger, Throwable t) {
        logger.info("");
        Throwable result = logCause(logger, t);
        String stackTrace = StringUtils.stackTraceOf(t);
        logger.verbose(formatDetail("Stack trace:"));
        logger.verbose("");

        String[] lines = stackTrace.split("\n");
        for (String s : lines) {
            logger.verbose(formatDetail(s));
        }
        return result;
    }

    private static Throwable logCause(BuildLogger logger, Throwable t) {
        String message = t.getMessage();
        Throwable cause = t.getCause();
        String causeMessage = cause != null ? cause.getMessage() : null;

        // A throwable is printed when it ends the chain, or when its own message adds to its
        // cause's message. For example, the message "copy failed: disk full" with the cause
        // message "disk full" is skipped because the cause prints that text, and a null message
        // with a cause is also skipped.
        if (cause == null || (message != null
                && (causeMessage == null || !message.endsWith(causeMessage)))) {
            String exceptionClass = t.getClass().getName();
            if (t instanceof BuildException) {
                exceptionClass = "CompileException";
            }
            logger.info(formatDetail(CAUSE_PREFIX + exceptionClass));
            if (message != null && !message.isEmpty()) {
                String[] lines = message.split("\n");
                for (String line : lines) {
                    // Continuation lines are indented by the 7 characters of CAUSE_PREFIX so that
                    // they line up under the class name.
                    logger.info(" ".repeat(CAUSE_PREFIX.length()) + formatDetail(line));
                }
            }
        }

        // Recurses once per link of the cause chain and returns the last throwable, the one with
        // no cause.
        if (cause == null) return t;
        return logCause(logger, cause);
    }
}
