package com.welneria.internal.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Key modifiers and key strokes shared by the framework's actions. The shortcut mask is the
 * platform's menu shortcut key (Command on macOS, Control elsewhere).
 */
public class GuiConstants extends BaseMenu {

    /** GuiConstants doubles as the plain submenu of popup and menu bar menus. */
    public GuiConstants(String text) {
        super(text);
    }

    public static final int SHORTCUT_MASK = GraphicsEnvironment.isHeadless()
            ? InputEvent.CTRL_DOWN_MASK : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    public static final int MENU_SHORTCUT_MASK = SHORTCUT_MASK;
    public static final int SHORTCUT_MODIFIER = SHORTCUT_MASK;
    public static final int MENU_MASK = SHORTCUT_MASK;
    /** Modifiers that commit an edit with Enter. */
    public static final int COMMIT_MODIFIERS = SHORTCUT_MASK;
    public static final KeyStroke NEW_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_N, SHORTCUT_MASK);
    public static final KeyStroke ADD_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
    public static final KeyStroke ADD_KEY_STROKE = ADD_KEYSTROKE;
}
