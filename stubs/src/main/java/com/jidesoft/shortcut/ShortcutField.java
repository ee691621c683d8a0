// Stands in for com.jidesoft.shortcut.ShortcutField of the commercial JIDE Action Framework (not served): a
// field that records the key stroke typed into it; _hintLabel holds the hint shown while it is empty.
package com.jidesoft.shortcut;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ShortcutField extends JTextField {
    protected JLabel _hintLabel = new JLabel("Press a shortcut");
    private KeyStroke keyStroke;

    public ShortcutField() {
        setFocusTraversalKeysEnabled(false);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                if (code != KeyEvent.VK_SHIFT && code != KeyEvent.VK_CONTROL && code != KeyEvent.VK_ALT
                        && code != KeyEvent.VK_META && code != KeyEvent.VK_ALT_GRAPH) {
                    setKeyStroke(KeyStroke.getKeyStrokeForEvent(e));
                }
                e.consume();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                e.consume();
            }
        });
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    public void setKeyStroke(KeyStroke keyStroke) {
        KeyStroke old = this.keyStroke;
        this.keyStroke = keyStroke;
        setText(keyStroke == null ? "" : KeyboardShortcut.toDisplayString(keyStroke));
        firePropertyChange("keyStroke", old, keyStroke);
    }
}
