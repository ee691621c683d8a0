package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Icons shared by unrelated views. */
public final class CommonIcons {
    /** Blank 16x16 space holder where an item has no icon; the same in every state. */
    public static final StateIcon PLACEHOLDER = new StateIcon() {
        @Override
        public Icon getDisabledIcon() {
            return this;
        }

        @Override
        public Icon getSelectedIcon() {
            return this;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    };

    private CommonIcons() {
    }
}
