package com.welneria.internal.app;

import com.welneria.internal.gui.recent.ReopenMenu;

/**
 * Brings the reopen menus of the application's windows up to date after the list of recent files
 * changed.
 */
public class RecentMenuUpdater {
    public static void update(Object application) {
        ReopenMenu.rebuildAll();
    }
}
