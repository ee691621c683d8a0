/*
 * Reports progress and requests attention on one window's task bar entry through java.awt.Taskbar.
 * getTaskBar binds the window, and each later call looks the taskbar up again. A call does nothing
 * when the platform or the specific feature is unsupported, so callers need no checks of their
 * own.
 */
package com.install4j.runtime.installer.platform.win32;

import java.awt.Taskbar;
import java.awt.Window;

/**
 * Progress and attention requests on the task bar entry of a window, through java.awt.Taskbar
 * where the platform supports it; elsewhere the calls do nothing.
 */
public class WinTaskBar {
    public enum ProgressState {
        NOPROGRESS, NORMAL, INDETERMINATE, PAUSED, ERROR
    }

    private final Window window;

    private WinTaskBar(Window window) {
        this.window = window;
    }

    public static WinTaskBar getTaskBar(Window window) {
        return new WinTaskBar(window);
    }

    /**
     * Returns null unless both the Taskbar class and this particular feature are supported; each
     * public method checks only the feature it needs.
     */
    private static Taskbar taskbar(Taskbar.Feature feature) {
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(feature)) {
            return Taskbar.getTaskbar();
        }
        return null;
    }

    public void setProgress(int value, int maximum) {
        Taskbar taskbar = taskbar(Taskbar.Feature.PROGRESS_VALUE_WINDOW);
        // A maximum of 0 or less is ignored, which avoids dividing by zero; otherwise the
        // percentage is truncated, e.g. 30 of 120 gives 25.
        if (taskbar != null && maximum > 0) {
            taskbar.setWindowProgressValue(window, value * 100 / maximum);
        }
    }

    public void setProgressState(ProgressState state) {
        Taskbar taskbar = taskbar(Taskbar.Feature.PROGRESS_STATE_WINDOW);
        if (taskbar != null) {
            taskbar.setWindowProgressState(window, switch (state) {
                case NOPROGRESS -> Taskbar.State.OFF;
                case NORMAL -> Taskbar.State.NORMAL;
                case INDETERMINATE -> Taskbar.State.INDETERMINATE;
                case PAUSED -> Taskbar.State.PAUSED;
                case ERROR -> Taskbar.State.ERROR;
            });
        }
    }

    public void flash() {
        Taskbar taskbar = taskbar(Taskbar.Feature.USER_ATTENTION_WINDOW);
        if (taskbar != null) {
            taskbar.requestWindowUserAttention(window);
        }
    }
}
