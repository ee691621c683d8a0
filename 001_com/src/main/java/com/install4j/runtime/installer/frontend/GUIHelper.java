package com.install4j.runtime.installer.frontend;

import com.install4j.api.Util;
import com.install4j.runtime.beans.LazyUiManagerColor;

import java.awt.Color;
import java.io.IOException;
import java.util.prefs.Preferences;

/**
 * GUI helpers of the installer: the content background color and how files and URLs are shown.
 * The browser command chosen by the user is kept in the user preferences.
 */
public class GUIHelper {
    public static final Color CONTENT_BACKGROUND_COLOR = new LazyUiManagerColor("Panel.background");

    private static final String BROWSER_KEY = "browserExecutable";
    private static final Preferences PREFERENCES = Preferences.userNodeForPackage(GUIHelper.class);

    public static String getBrowserExecutable() {
        return PREFERENCES.get(BROWSER_KEY, "");
    }

    public static void setBrowserExecutable(String browserExecutable) {
        PREFERENCES.put(BROWSER_KEY, browserExecutable);
    }

    /**
     * Reveals the path in the file manager; with a browser command set, that command is used.
     */
    public static void showPath(String path) {
        String browser = getBrowserExecutable();
        if (!browser.isEmpty()) {
            try {
                new ProcessBuilder(browser, path).start();
                return;
            } catch (IOException e) {
                Util.printAnnotatedStackTrace(e);
            }
        }
        Util.showPath(path);
    }
}
