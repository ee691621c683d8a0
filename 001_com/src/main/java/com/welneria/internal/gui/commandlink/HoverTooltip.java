package com.welneria.internal.gui.commandlink;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.Icons;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * A small help icon. While the mouse is over the area it is attached to, its text shows in a
 * tool tip popup below the mouse.
 */
public class HoverTooltip extends JLabel {
    private static final List<HoverTooltip> showing = new ArrayList<>();
    private final String text;
    private Popup popup;

    public HoverTooltip(String text) {
        super(Icons.HELP);
        this.text = text;
    }

    /** Shows the text while the mouse is over the owner at a point that inArea accepts. */
    public void attach(JComponent owner, Predicate<Point> inArea) {
        MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                if (inArea.test(e.getPoint())) {
                    show(owner, e.getPoint());
                } else {
                    hideTooltip();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hideTooltip();
            }
        };
        owner.addMouseListener(listener);
        owner.addMouseMotionListener(listener);
    }

    private void show(JComponent owner, Point point) {
        if (popup != null || text == null) {
            return;
        }
        JToolTip tip = owner.createToolTip();
        tip.setTipText(BorderUtils.toHtml(text));
        Point screen = new Point(point.x, point.y + 20);
        SwingUtilities.convertPointToScreen(screen, owner);
        popup = PopupFactory.getSharedInstance().getPopup(owner, tip, screen.x, screen.y);
        popup.show();
        showing.add(this);
    }

    private void hideTooltip() {
        if (popup != null) {
            popup.hide();
            popup = null;
            showing.remove(this);
        }
    }

    /** Hides every tool tip that is showing. */
    public static void hideAll() {
        for (HoverTooltip tooltip : new ArrayList<>(showing)) {
            tooltip.hideTooltip();
        }
    }
}
