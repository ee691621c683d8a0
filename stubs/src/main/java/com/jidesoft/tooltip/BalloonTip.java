// Stands in for com.jidesoft.tooltip.BalloonTip of the commercial JIDE Components (not served): a balloon
// (BalloonShape outline, optional shadow) around a content component, shown in a jide-oss JidePopup near
// an owner component.
package com.jidesoft.tooltip;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.shapes.AnchoredBalloonShape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Pads the content with an empty border sized from the shape's insets plus the shadow offset, then
 * paints the shadow, fill and darker outline behind it. On show it puts itself into a new
 * transient JidePopup, placed so the shape's tip sits at the owner point moved down by the owner's
 * height; hide drops that popup.
 */
public class BalloonTip extends JComponent {
    private final Component content;
    private BalloonShape balloonShape = new AnchoredBalloonShape();
    private ShadowStyle shadowStyle = new ShadowStyle(2, new Color(0, 0, 0, 40));
    private JidePopup popup;

    public BalloonTip(Component content) {
        this.content = content;
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        setBackground(UIManager.getColor("ToolTip.background"));
        setForeground(UIManager.getColor("ToolTip.foreground"));
        updateBorder();
    }

    public Component getContent() { return content; }
    public BalloonShape getBalloonShape() { return balloonShape; }
    public ShadowStyle getShadowStyle() { return shadowStyle; }
    public void setShadowStyle(ShadowStyle shadowStyle) { this.shadowStyle = shadowStyle; updateBorder(); }

    public void setBalloonShape(BalloonShape balloonShape) {
        this.balloonShape = balloonShape;
        updateBorder();
    }

    private void updateBorder() {
        Insets in = balloonShape.getInsets();
        int shadow = shadowStyle == null ? 0 : shadowStyle.getOffset();
        setBorder(BorderFactory.createEmptyBorder(in.top, in.left, in.bottom + shadow, in.right + shadow));
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int shadow = shadowStyle == null ? 0 : shadowStyle.getOffset();
        Shape shape = balloonShape.createShape(new java.awt.Dimension(getWidth() - shadow, getHeight() - shadow));
        if (shadowStyle != null) {
            g2.setColor(shadowStyle.getColor());
            g2.fill(AffineTransform.getTranslateInstance(shadow, shadow).createTransformedShape(shape));
        }
        g2.setColor(getBackground());
        g2.fill(shape);
        g2.setColor(getForeground() != null ? getForeground().darker() : Color.GRAY);
        g2.draw(shape);
        g2.dispose();
    }

    protected JidePopup createPopup() {
        return new JidePopup();
    }

    protected void customizePopup(JidePopup jidePopup) {
    }

    /** Shows the balloon so that its arrow points at (x, y) of the owner. */
    public void show(JComponent owner, int x, int y) {
        hide();
        popup = createPopup();
        popup.setOwner(owner);
        popup.setTransient(true);
        popup.setPopupBorder(BorderFactory.createEmptyBorder());
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(this, BorderLayout.CENTER);
        customizePopup(popup);
        popup.packPopup();
        Point tip = balloonShape.getTip(getPreferredSize());
        Point screen = new Point(x, y + owner.getHeight());
        javax.swing.SwingUtilities.convertPointToScreen(screen, owner);
        popup.showPopup(screen.x - tip.x, screen.y, owner);
    }

    /** Hides the balloon's popup (as Component.setVisible(false) does). */
    @Override
    @SuppressWarnings("deprecation")
    public void hide() {
        if (popup != null) {
            popup.hidePopup();
            popup = null;
        }
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isPopupVisible();
    }
}
