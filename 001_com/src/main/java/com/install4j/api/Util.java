package com.install4j.api;

import com.install4j.runtime.installer.frontend.GUIHelper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

/**
 * Platform queries and desktop integration for installer code and the IDE.
 */
public class Util {
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isSolaris() {
        return OS_NAME.startsWith("sunos") || OS_NAME.startsWith("solaris");
    }

    public static boolean isAix() {
        return OS_NAME.startsWith("aix");
    }

    /**
     * Windows 10 and 11 both report an os.version of 10.0 or higher.
     */
    public static boolean isAtLeastWindows10() {
        if (!isWindows()) {
            return false;
        }
        try {
            return Double.parseDouble(System.getProperty("os.version", "0").replaceAll("^(\\d+(\\.\\d+)?).*", "$1")) >= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Opens the URL with the browser command of the preferences, else in the default browser.
     * Failures are printed, not thrown.
     */
    public static void showUrl(URL url) {
        String browser = GUIHelper.getBrowserExecutable();
        try {
            if (!browser.isEmpty()) {
                new ProcessBuilder(browser, url.toExternalForm()).start();
                return;
            }
            Desktop.getDesktop().browse(url.toURI());
        } catch (IOException | URISyntaxException | UnsupportedOperationException e) {
            printAnnotatedStackTrace(e);
        }
    }

    /**
     * Shows a file in the file manager, or opens a directory.
     */
    public static void showPath(String path) {
        File file = new File(path);
        try {
            Desktop desktop = Desktop.getDesktop();
            if (!file.isDirectory() && desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
                desktop.browseFileDirectory(file);
            } else {
                desktop.open(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
            }
        } catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
            printAnnotatedStackTrace(e);
        }
    }

    /**
     * Prints the stack trace to stderr, marked so that it can be told apart from an uncaught
     * exception.
     */
    public static void printAnnotatedStackTrace(Throwable t) {
        System.err.println("[handled exception]");
        t.printStackTrace();
    }
}
