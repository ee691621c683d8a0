package com.welneria.internal.gui;

import java.awt.Component;

/**
 * Finds the component that dialogs should be shown over.
 */
public class WindowUtil {
    public static Component getParentComponent() {
        return BaseFrame.getActiveWindow();
    }
}
