package com.welneria.internal.gui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.KeyStroke;

/**
 * A help marker: a small help icon whose tool tip holds the help text. It is enabled while any of
 * the components it explains is enabled. In a tree, install shows the text over the help area of
 * a row.
 */
public class KeyMappings extends JLabel {
    public static final KeyStroke HELP_POPUP_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    private static javax.swing.Popup showingPopup;

    public KeyMappings(String helpText) {
        super(Icons.HELP);
        setHelpText(helpText);
    }

    public KeyMappings(String helpText, JComponent... components) {
        this(helpText);
        for (JComponent component : components) {
            component.addPropertyChangeListener("enabled", e -> updateEnabled(components));
        }
        updateEnabled(components);
    }

    /** The help popup wraps its text at the given width in pixels. */
    public KeyMappings(String helpText, int width, JComponent... components) {
        this("<div style=\"width: " + width + "px\">" + helpText + "</div>", components);
    }

    private void updateEnabled(JComponent[] components) {
        boolean enabled = components.length == 0;
        for (JComponent component : components) {
            enabled |= component.isEnabled();
        }
        setEnabled(enabled);
        setEnabled(enabled);
    }

    public void setHelpText(String helpText) {
        setToolTipText(helpText == null || helpText.isEmpty() ? null : BorderUtils.toHtml(helpText));
    }

    /** The tree shows this help text as its tool tip where overHelp answers true. */
    public void install(JTree tree, Predicate<Point> overHelp) {
        JTree tipTree = tree;
        tipTree.setToolTipText("");
        tipTree.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                tipTree.setToolTipText(overHelp.test(e.getPoint()) ? getToolTipText() : null);
            }
        });
    }

    /** Shows the help text in a popup below the given screen area, e.g. a selected tree row. */
    public void setHelpBounds(Point location, java.awt.Dimension size) {
        if (getToolTipText() == null) {
            return;
        }
        javax.swing.JToolTip tip = createToolTip();
        tip.setTipText(getToolTipText());
        javax.swing.Popup popup = javax.swing.PopupFactory.getSharedInstance().getPopup(null, tip, location.x, location.y + size.height);
        hideHelpPopup();
        popup.show();
        showingPopup = popup;
        javax.swing.Timer timer = new javax.swing.Timer(javax.swing.ToolTipManager.sharedInstance().getDismissDelay(), e -> {
            if (showingPopup == popup) {
                hideHelpPopup();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    private static boolean hideHelpPopup() {
        if (showingPopup == null) {
            return false;
        }
        showingPopup.hide();
        showingPopup = null;
        return true;
    }

    /** A cancel event closes a showing help popup first; then it counts as consumed. */
    public static boolean isConsumed(ActionEvent e) {
        return hideHelpPopup();
    }

    /** A link to a help topic, for help texts. */
    public static String helpLink(String text, String topic) {
        return "<a href=\"help:" + topic + "\">" + text + "</a>";
    }
}
