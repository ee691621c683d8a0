// Stand-in for the installer runtime's native macOS bridge (a native library on macOS, not part of
// this project): it sets the appearance that the JDK reads, and no system theme change is reported.
package com.install4j.runtime.installer.platform.macos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MacosUiHelper {
    private static final List<Runnable> themeListeners = new CopyOnWriteArrayList<>();

    public static void addThemeChangedListener(Runnable listener) {
        themeListeners.add(listener);
    }

    public static void setDarkMode(boolean dark) {
        System.setProperty("apple.awt.application.appearance", dark ? "NSAppearanceNameDarkAqua" : "NSAppearanceNameAqua");
    }
}
