/*
 * Shows a splash screen text line as a dashed, movable label that the user drags into place.
 * mousePressed records the grab point inside the label, and each mouseDragged moves the label by
 * the mouse offset from that point. getPositionX and getPositionY read the location back.
 */
package com.melmedor.d.c.splash;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** A label standing for a splash screen text line; the user drags it to its position. */
public class TextLineLabel extends JLabel {
    private Point dragStart;

    public TextLineLabel(String text) {
        super(text);
        setBorder(BorderFactory.createDashedBorder(null));
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        MouseAdapter dragger = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart != null && getParent() != null) {
                    // e.getX is relative to the label, so adding the difference keeps the grab
                    // point under the cursor: grabbed at 10 and dragged to 25 moves the label 15
                    // pixels right.
                    int x = getX() + e.getX() - dragStart.x;
                    int y = getY() + e.getY() - dragStart.y;
                    // Keeps the label inside its parent: in a 400-wide parent a 100-wide label
                    // gets an x from 0 to 300, and a label wider than its parent gets 0.
                    setPosition(Math.max(0, Math.min(x, getParent().getWidth() - getWidth())),
                            Math.max(0, Math.min(y, getParent().getHeight() - getHeight())));
                }
            }
        };
        // Press events reach only mouse listeners and drag events only motion listeners, so the
        // adapter is registered as both.
        addMouseListener(dragger);
        addMouseMotionListener(dragger);
    }

    /** Moves the label; dragging keeps it inside the parent. */
    public void setPosition(int x, int y) {
        setLocation(x, y);
    }

    public int getPositionX() {
        return getX();
    }

    public int getPositionY() {
        return getY();
    }
}
