package com.install4j.runtime.installer.helper;

import java.io.PrintStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * The installer log. Each line carries the time and the class of the bean that wrote it; errors
 * are marked. The log goes to standard error.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger(System.err);
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final PrintStream out;

    private Logger(PrintStream out) {
        this.out = out;
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public synchronized void log(Object source, String message, boolean error) {
        String sourceName = source == null ? "" : " [" + (source instanceof Class ? ((Class<?>)source).getSimpleName() : source.getClass().getSimpleName()) + "]";
        out.println(LocalTime.now().format(TIME_FORMAT) + sourceName + (error ? " [ERROR] " : " ") + message);
    }

    public synchronized void log(Throwable t) {
        log(null, t.toString(), true);
        t.printStackTrace(out);
    }
}
