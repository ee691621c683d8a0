/*
 * Shows a hint balloon anchored to a Swing component and can fade it out and then hide it. The
 * static showNear helpers build a HintComponent, wrap it in a balloon, place it with showAt and,
 * for a positive show time, start a fade. While a FadeAnimator exists and reports alpha below 1,
 * paint renders the balloon into an off-screen ImageBuffer and stamps that buffer at the current
 * alpha. Each fade step repaints the balloon, and fade completion hides it. The popup is
 * customized so that it shifts left to stay inside the root pane when shown, going invisible stops
 * the animator, and a cancel notifies the optional hide listener.
 */
package com.welneria.internal.gui.balloon;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.FadeAnimator;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.ImageBuffer;
import com.welneria.internal.gui.PanelStyles;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.AnchoredBalloonShape;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class ComponentBalloonTip extends BalloonTip implements FadeAnimator.FadeListener {

    /**
     * Fully transparent colour; drawn with the Src composite it replaces the snapshot's pixels
     * instead of blending with them, which clears the previous frame.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);   // used by paintSnapshot

    /**
     * Called only from popupMenuCanceled, so a popup that merely becomes invisible does not reach
     * this listener.
     */
    public interface PopupHideListener {
        /**
         * the popup has been canceled / hidden
         */
        void popupHidden();
    }

    public static @Nullable ComponentBalloonTip showNear(@Localizable @Nls String text, final JComponent component) {
        // Default placement is 16 pixels right of the computed anchor x and no vertical offset.
        return ComponentBalloonTip.showNear(text, component, 16, 0);
    }

    public static @Nullable ComponentBalloonTip showNear(@Localizable @Nls String text, final JComponent component, int x, int y) {
        return ComponentBalloonTip.showNear(text, component, x, y, FadeAnimator.DEFAULT_INITIAL_DELAY);
    }

    public static @Nullable ComponentBalloonTip showNear(@Localizable @Nls String text, final JComponent component, int x, int y, int showTime) {
        // if the window that contains this component doesn't have focus, then we don't want to show the hint
        if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != SwingUtilities.getWindowAncestor(component)) {
            return null;
        }
        HintComponent content = new HintComponent(text);
        // Anchor position 0 and arrow offset 25 are passed straight to the AnchoredBalloonShape
        // set up in the constructor.
        final ComponentBalloonTip balloon = new ComponentBalloonTip(content, 0, 25);
        balloon.showAt(component, x, y);
        // A show time of zero or less starts no fade, so the balloon stays up until something else
        // hides it.
        if (showTime > 0) {
            balloon.startFade(showTime);
        }
        return balloon;
    }

    /**
     * Reused across fade frames and reallocated only when the balloon's size changes.
     */
    private ImageBuffer snapshot;

    /**
     * Null until startFade runs; paint and the popup listener both check for null.
     */
    private FadeAnimator fadeAnimation;
    private PopupHideListener hideListener;

    public ComponentBalloonTip(Component content) {
        this(content, 0.5, 0);
    }

    public ComponentBalloonTip(Component content, double anchorLoc, int shapeDist) {
        super(content);
        //Init balloon style
        AnchoredBalloonShape balloonShape = new AnchoredBalloonShape();
        balloonShape.setAnchorPosition(anchorLoc);
        balloonShape.setArrowOffset(shapeDist);
        // The hook runs inside the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        configureBalloonShape(balloonShape);
        BalloonUtils.configure(this, b -> {
            b.setBalloonShape(balloonShape);
        });
        this.setShadowStyle(null);
        this.setBackground(PanelStyles.getHintBackground());
    }

    public void setHideListener(PopupHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void showAt(JComponent owner) {
        showAt(owner, 0, 0);
    }

    /**
     * The x position is the owner's left inset plus, for a JLabel, half its icon width, or half
     * the label width when it has no icon. For example, inset 2, a 16-pixel icon and xOffset 16
     * give 2 + 8 + 16 = 26. The y position is just yOffset, and a null owner shows nothing.
     */
    public void showAt(JComponent owner, int xOffset, int yOffset) {
        if (owner != null) {
            int xPos = 0;
            Insets insets = owner.getInsets();
            if (insets != null) {
                xPos += insets.left;
            }
            if (owner instanceof JLabel) {
                Icon icon = ((JLabel) owner).getIcon();
                if (icon != null) {
                    xPos += icon.getIconWidth() / 2;
                }
                else {
                    xPos += owner.getWidth() / 2;
                }
            }
            show(owner, xPos + xOffset, 0 + yOffset);
        }
    }
    protected JidePopup createPopup()
    {
        return new JidePopup() {

            // A click counts as inside the popup when its point, converted from the event source
            // into the content's parent, lies within that parent.
            public boolean isClickOnPopup(MouseEvent e) {
                Point p = e.getPoint();
                p = SwingUtilities.convertPoint((Component) e.getSource(), p, ComponentBalloonTip.this.getContent().getParent());
                if (ComponentBalloonTip.this.getContent().getParent().contains(p)) {
                    return true;
                }
                return false;
            }
            @Override
            protected void showPopupImmediately() {

                // The overflow is how far the panel's right edge (its converted x plus its
                // preferred width) passes the root pane width. For example, x 700, width 150 and a
                // root 800 wide give 50. The panel then moves 50 left, clamped at 0, and the arrow
                // offset grows by 50 so the arrow keeps pointing at the same spot.
                Point p = _panel.getLocation();
                JRootPane root = SwingUtilities.getRootPane(getOwner());
                Point ownerLoc = SwingUtilities.convertPoint(_panel.getParent(), _panel.getLocation(), root);
                int xBounds = getPreferredSize().width + ownerLoc.x;
                int overflow = Math.max(0, xBounds - root.getWidth());

                if (overflow > 0) {
                    AnchoredBalloonShape shape = (AnchoredBalloonShape) ComponentBalloonTip.this.getBalloonShape();
                    shape.setArrowOffset(shape.getArrowOffset() + overflow);
                }
                p.x = Math.max(0, p.x - overflow);

                _panel.setLocation(p);
                super.showPopupImmediately();
            }
        };
    }

    public void startDefaultFade() {
        startFade(FadeAnimator.DEFAULT_INITIAL_DELAY);
    }

    public void startFade(int time) {
        // Each call stops any running animator and makes a new one. Its steps repaint the balloon
        // and its completion hides it.
        if (fadeAnimation != null) {
            fadeAnimation.stop();
        }
        fadeAnimation = new FadeAnimator(this, time);
    }

    @Override
    public void onFadeStep(float alpha) {
        repaint();
    }

    @Override
    public void onFadeComplete() {
        hide();
    }

    @Override
    public void paint(Graphics g) {
        // The snapshot path is taken only while fading; with no animator, or at full alpha, the
        // balloon paints normally.
        if (fadeAnimation != null && fadeAnimation.getAlpha() < 1) {
            paintSnapshot(g);

            // Works on a copy so the alpha composite does not leak into the caller's Graphics.
            Graphics2D newG = (Graphics2D) g.create();
            newG.setComposite(AlphaComposite.SrcOver.derive(fadeAnimation.getAlpha()));
            snapshot.drawTo(newG);
            newG.dispose();
        }
        else {
            super.paint(g);
        }
    }

    /**
     * Paint the whole element tree into the snapshot with a transparent fill
     * to erase what's behind us.  We'll stamp it to the screen ourselves later.
     * @param g - the graphics to paint with
     */
    private void paintSnapshot(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        ensureSnapshot(g2d);

        Graphics2D offG = snapshot.createGraphics();
        offG.setClip(offG.getClip());
        offG.setColor(TRANSPARENT);
        // Src clears the buffer to transparent first. SrcOver is then restored so the balloon's
        // own painting blends normally inside the buffer.
        offG.setComposite(AlphaComposite.Src);
        offG.fillRect(0, 0, snapshot.getWidth(), snapshot.getHeight());
        offG.setComposite(AlphaComposite.SrcOver);
        super.paint(offG);                  // un-compensated for alpha
        offG.dispose();
    }

    private void ensureSnapshot(Graphics2D g2d) {
        // Allocated on first use and again after any resize, so the buffer always matches the
        // component bounds.
        if (snapshot == null || snapshot.getWidth() != getWidth() || snapshot.getHeight() != getHeight()) {
            snapshot = new ImageBuffer(g2d, getWidth(), getHeight(), false);
        }
    }

    @Override
    protected void customizePopup(JidePopup jidePopup) {
        jidePopup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // ignore
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Stops the animator once the popup goes invisible, so no further repaint or hide
                // steps run against a hidden balloon.
                if (fadeAnimation != null) {
                    fadeAnimation.stop();
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                if (hideListener != null) {
                    hideListener.popupHidden();
                }
            }
        });

        // Closing the balloon does not hand keyboard focus back to the owner component.
        jidePopup.setReturnFocusToOwner(false);

        super.customizePopup(jidePopup);
    }

    /**
     * Empty hook, called before the shape is installed on the balloon, for subclasses to adjust
     * the shape.
     */
    protected void configureBalloonShape(AnchoredBalloonShape balloonShape) {
    }
}
