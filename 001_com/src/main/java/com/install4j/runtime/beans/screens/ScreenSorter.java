package com.install4j.runtime.beans.screens;

import java.util.List;

/**
 * The order of the standard screens in the screen gallery, which follows the order in which an
 * installer shows them.
 */
public class ScreenSorter {
    private static final List<Class<?>> SCREEN_ORDER = List.of(
            StartupScreen.class,
            InstallationTypeScreen.class,
            FileAssociationsScreen.class,
            AdditionalConfirmationsScreen.class,
            InstallationScreen.class,
            UninstallationScreen.class);

    /**
     * Null for screens without a fixed place.
     */
    public static Integer getSortKey(Class<?> screenClass) {
        int index = SCREEN_ORDER.indexOf(screenClass);
        return index < 0 ? null : (index + 1) * 10;
    }
}
