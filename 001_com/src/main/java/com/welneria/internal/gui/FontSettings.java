package com.welneria.internal.gui;

import com.formdev.flatlaf.util.SystemInfo;
import com.formdev.flatlaf.util.UIScale;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Font family and size of the UI.
 */
public class FontSettings {
    private static final int MACOS_TITLE_BAR_HEIGHT = 28;

    /** The family the platform's UI uses, or null to keep the look and feel's choice. */
    public static String getPreferredFamily() {
        if (SystemInfo.isWindows) {
            return "Segoe UI";
        }
        return null;
    }

    /** Scales the default font when the UI is scaled and the font is not scaled already. */
    public static void applyScaleFactor(float factor) {
        Font font = UIManager.getFont("defaultFont");
        if (font != null && factor != 1 && !UIScale.isSystemScalingEnabled()) {
            UIManager.put("defaultFont", font.deriveFont(font.getSize2D() * factor));
        }
    }

    /** Keeps the content below the transparent title bar of a full-window-content window. */
    public static void addFullWindowBorder(JPanel panel) {
        panel.setBorder(new EmptyBorder(UIScale.scale(MACOS_TITLE_BAR_HEIGHT), 0, 0, 0));
    }
}
