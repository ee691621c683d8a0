/*
 * Forwards to BorderUtils.createEmptyBorder, so all four sides are scaled by UIScale there.
 */
package com.welneria.internal.gui;

import javax.swing.border.Border;

/** Border shorthands; see BorderUtils. */
public final class BorderUtil {
    private BorderUtil() {
    }

    public static Border createEmptyBorder(int top, int left, int bottom, int right) {
        return BorderUtils.createEmptyBorder(top, left, bottom, right);
    }
}
