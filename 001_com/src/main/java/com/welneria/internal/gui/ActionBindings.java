/*
 * Installs key bindings on a Swing component through its input map and action map, the pair Swing
 * consults when a key stroke arrives under the given condition. One path binds an Action under its
 * own accelerator. The other wraps a plain ActionListener in an AbstractAction that re-issues the
 * event with a source the caller chooses. Most other methods are aliases that delegate unchanged
 * to these two paths or to the two text formatters, which turn a KeyStroke into shortcut text for
 * tool tips.
 */
package com.welneria.internal.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Binds key strokes to actions in a component's input map and formats key strokes for tool tips.
 * The condition is one of JComponent.WHEN_FOCUSED (0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT (1)
 * and WHEN_IN_FOCUSED_WINDOW (2).
 */
public class ActionBindings {

    /** Binds the action under its ACCELERATOR_KEY. */
    public static void register(int condition, JComponent target, Action action) {
        // An action without ACCELERATOR_KEY gets no binding at all; the cast throws
        // ClassCastException if the value is not a KeyStroke.
        KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        if (keyStroke != null) {
            // The key links the two maps: the action's NAME when set, else the action object
            // itself. Two actions with the same name on one target share a key, so the later put
            // replaces the earlier action.
            Object key = action.getValue(Action.NAME) != null ? action.getValue(Action.NAME) : action;
            target.getInputMap(condition).put(keyStroke, key);
            // Both puts are needed: the input map only yields the key, and the action map turns
            // that key into the action to run.
            target.getActionMap().put(key, action);
        }
    }

    /**
     * This and the next three methods are aliases of register with the same arguments.
     */
    public static void registerAction(int condition, JComponent target, Action action) {
        register(condition, target, action);
    }

    public static void registerAccelerator(int condition, JComponent target, Action action) {
        register(condition, target, action);
    }

    public static void bind(int condition, JComponent target, Action action) {
        register(condition, target, action);
    }

    public static void bindAction(int condition, JComponent target, Action action) {
        register(condition, target, action);
    }

    /** The listener gets an event with source as its source when the key stroke is pressed. */
    public static void register(int condition, Object source, JComponent target, ActionListener listener, KeyStroke keyStroke) {
        // The key comes from KeyStroke.toString, so binding the same stroke again on this target
        // and condition reuses the key and replaces the earlier listener.
        String key = "keyBinding:" + keyStroke;
        target.getInputMap(condition).put(keyStroke, key);
        target.getActionMap().put(key, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The listener sees the given source instead of the component that got the key;
                // command, time and modifiers come from the Swing event.
                listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getWhen(), e.getModifiers()));
            }
        });
    }

    public static void register(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        // KeyStroke.getKeyStroke(int, int) gives a key-pressed stroke, e.g. VK_N with
        // CTRL_DOWN_MASK for Ctrl+N.
        register(condition, source, target, listener, KeyStroke.getKeyStroke(keyCode, modifiers));
    }

    /**
     * The overloads from here to bindKeyStroke are aliases of the two listener forms of register.
     */
    public static void registerKeyAction(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void registerKeyAction(int condition, Object source, JComponent target, ActionListener listener, KeyStroke keyStroke) {
        register(condition, source, target, listener, keyStroke);
    }

    public static void registerShortcut(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bindShortcut(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bindButtonKey(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bindKey(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bind(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bindAction(int condition, Object source, JComponent target, ActionListener listener, int keyCode, int modifiers) {
        register(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bindAction(int condition, Object source, JComponent target, ActionListener listener, KeyStroke keyStroke) {
        register(condition, source, target, listener, keyStroke);
    }

    public static void bindKeyStroke(int condition, Object source, JComponent target, ActionListener listener, KeyStroke keyStroke) {
        register(condition, source, target, listener, keyStroke);
    }

    /** "Ctrl+Shift+N", or "" for no key stroke. */
    public static String toShortcutText(KeyStroke keyStroke) {
        if (keyStroke == null) {
            return "";
        }
        String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
        // Key-typed strokes have VK_UNDEFINED as key code, so their character is shown instead,
        // e.g. "a".
        String key = keyStroke.getKeyCode() != KeyEvent.VK_UNDEFINED ? KeyEvent.getKeyText(keyStroke.getKeyCode()) : String.valueOf(keyStroke.getKeyChar());
        // Without modifiers only the key name remains, e.g. "F5"; with Ctrl it becomes "Ctrl+F5".
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    /**
     * Alias of toShortcutText.
     */
    public static String toShortcutDisplay(KeyStroke keyStroke) {
        return toShortcutText(keyStroke);
    }

    /** " (Ctrl+N)" to append to a tool tip, or "" for no key stroke. */
    public static String getKeyStrokeText(KeyStroke keyStroke) {
        // A null stroke gives "", so the result can be appended to any tool tip without a check.
        return keyStroke == null ? "" : " (" + toShortcutText(keyStroke) + ")";
    }

    /**
     * This and the next two methods are aliases of getKeyStrokeText.
     */
    public static String getShortcutText(KeyStroke keyStroke) {
        return getKeyStrokeText(keyStroke);
    }

    public static String getAcceleratorText(KeyStroke keyStroke) {
        return getKeyStrokeText(keyStroke);
    }

    public static String formatAccelerator(KeyStroke keyStroke) {
        return getKeyStrokeText(keyStroke);
    }
}
