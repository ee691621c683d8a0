/*
 * Base class for application dialogs that keeps, for each owning frame, a static stack of the
 * modal dialogs currently shown, sizes and positions each dialog, and restores its state when it
 * is shown again. Showing restores the saved default button and last bounds, pushes a modal dialog
 * onto its frame's stack and notifies the observer. Hiding pops the stack, records the owner
 * frame, hides the window and then disposes it. Dispose saves the bounds so the next show can
 * reapply them. Size comes from the subclass's getFrameWidth/getFrameHeight, scaled by the button
 * scale, and is computed twice when text or dynamic aspect ratio components are present.
 */
package com.welneria.internal.gui;

import com.welneria.internal.gui.d.WindowRegistry;
import com.formdev.flatlaf.util.SystemInfo;
import com.install4j.api.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseDialog extends JDialog implements ManagedWindow, WindowOwnerProvider, PropertyChangeListener, ApplicationDialog {

    /**
     * Static, so one observer serves every dialog; it is called on each real modal show or hide
     * transition.
     */
    private static ModalStateListener modalStateObserver;
    /**
     * Modal dialogs currently shown, per frame, with the most recently shown on top;
     * getParentFrame may return null, and WeakHashMap accepts a null key, so dialogs without a
     * frame share one stack.
     */
    private static WeakHashMap<BaseFrame, Stack<BaseDialog>> frameToModalDialogs = new WeakHashMap<>();
    /**
     * Owner frame of the last visible dialog that was hidden.
     */
    private static BaseFrame lastOwnerFrame;
    /**
     * When set, replaces the parent window as the reference for bounds calculation.
     */
    private Window centerWindow;
    /**
     * Set by dispose and cleared by setVisible(true); while true, setBounds and further dispose
     * calls do nothing.
     */
    private boolean disposed;
    /**
     * Default button saved when the root pane's default is cleared to null; reinstalled on the
     * next show.
     */
    private JButton lastDefaultButton;
    /**
     * Bounds captured by dispose; non-null means the next show reapplies them, and any explicit
     * setBounds discards them.
     */
    private Rectangle lastBounds;
    /**
     * Becomes true once getFrameBounds(Dimension) has run; it decides whether saved bounds are
     * recomputed from their size or reused as is.
     */
    private boolean frameBoundsCalled;
    /**
     * Asks the window listener to recompute and apply bounds on the next activation.
     */
    private boolean needsResizeAfterShow;

    public static void closeAndClearModalDialogs() {
        for (Stack<BaseDialog> modalDialogs : frameToModalDialogs.values()) {
            // The copy is needed because hiding a modal dialog pops it from this same stack, and
            // Stack's iterator would then fail. A failure on one dialog is printed and the rest
            // still close.
            ArrayList<BaseDialog> list = new ArrayList<>(modalDialogs);
            for (BaseDialog w : list) {
                try {
                    w.setVisible(false);
                    w.dispose();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        frameToModalDialogs.clear();
    }

    public static ModalStateListener getModalStateObserver() {
        return modalStateObserver;
    }

    public static BaseFrame getLastOwnerFrame() {
        return lastOwnerFrame;
    }

    public static BaseDialog getActiveModalDialog() {
        // Map order is unspecified, so with several frames this returns the top of the first stack
        // found whose top dialog is active, or null.
        for (Stack<BaseDialog> modalDialogs : frameToModalDialogs.values()) {
            if (modalDialogs != null && !modalDialogs.isEmpty()) {
                BaseDialog dlg = modalDialogs.peek();
                if (dlg.isActive()) {
                    return dlg;
                }
            }
        }
        return null;
    }

    public static BaseDialog getCurrentModalDialog(BaseFrame parentFrame) {
        if (frameToModalDialogs.isEmpty()) {
            return null;
        }
        Stack<BaseDialog> modalDialogs = frameToModalDialogs.get(parentFrame);
        if (modalDialogs == null || modalDialogs.isEmpty()) {
            return null;
        }
        return modalDialogs.peek();
    }

    /**
     * Checks every dialog in every stack, not only the tops, and counts subclasses of clazz as
     * matches.
     */
    public static boolean isModalDialogOpenInAnyFrame(Class<? extends BaseDialog> clazz) {
        for (Stack<BaseDialog> modalDialogs : frameToModalDialogs.values()) {
            boolean match = modalDialogs.stream()
                    .anyMatch(baseDialog -> clazz.isAssignableFrom(baseDialog.getClass()));
            if (match) {
                return true;
            }
        }
        return false;
    }

    public static void setLastOwnerFrame(BaseFrame lastOwnerFrame) {
        BaseDialog.lastOwnerFrame = lastOwnerFrame;
    }

    public static void setModalStateObserver(ModalStateListener listener) {
        modalStateObserver = listener;
    }

    public BaseDialog(Window owner) {
        // An owner that provides its own owner decides the real owner; a BaseDialog owner resolves
        // to itself. Overrides called from init run before the subclass's own field initializers.
        super(owner instanceof WindowOwnerProvider ? ((WindowOwnerProvider) owner).resolveOwner() : owner);
        ManagedWindow.installMouseNavigation();
        init();
    }

    /**
     * Both this key and the mode below are handed to PersistenceUtils.applyPersistence on every
     * setVisible call.
     */
    protected String getPersistenceKey() {
        return null;
    }

    protected PersistenceUtils.PersistenceMode getPersistenceType() {
        return PersistenceUtils.PersistenceMode.SIZE_ONLY;
    }

    @Override
    public void mouseBackward(MouseEvent ev) {
    }

    @Override
    public void mouseForward(MouseEvent ev) {
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Ignored while disposed. Any accepted call drops the saved bounds, so they are not laid
        // back over this position on the next show.
        if (disposed) {
            return;
        }
        lastBounds = null;
        super.setBounds(x, y, width, height);
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // Cleared first so the setBounds call below is not ignored when a disposed dialog is
            // reopened.
            disposed = false;
            if (lastDefaultButton != null) {
                getRootPane().setDefaultButton(lastDefaultButton);
                lastDefaultButton = null;
            }
            if (lastBounds != null) {
                Container contentPane = getContentPane();
                // These components need a second layout pass once displayed, so the next
                // activation recomputes bounds.
                if (containsDynamicAspectRatio(contentPane)) {
                    needsResizeAfterShow = true;
                }
            }
        }
        if (lastBounds != null) {
            // Example: a dialog disposed at 100,100 with size 600x400 reopens at that exact
            // rectangle, or, once frame bounds have been computed, at the position recomputed for
            // a 600x400 size.
            setBounds(getFrameBoundsFromLastBounds());
            lastBounds = null;
        }

        PersistenceUtils.applyPersistence(this, b, getPersistenceKey(), getPersistenceType());

        // Only an actual change counts, showing a hidden dialog or hiding a visible one, so
        // repeated calls never push the same dialog twice. It runs before super.setVisible while
        // isVisible still reports the old state.
        if (isModal() && ((b && !isVisible()) || (!b && isVisible()))) {
            modalDialog(b);
            if (modalStateObserver != null) {
                modalStateObserver.onModalStateChanged(b, this);
            }
        }

        if (!b && isVisible() && getOwner() instanceof BaseFrame) {
            lastOwnerFrame = (BaseFrame) getOwner();
        }

        super.setVisible(b);

        if (!b) {
            // Hiding always disposes. The window is already hidden here, so dispose takes its
            // normal path and saves the bounds.
            this.dispose();
        }
    }

    @Override
    protected JRootPane createRootPane() {
        // Whenever the default button is cleared, the previous one is remembered so
        // setVisible(true) can restore it.
        return new JRootPane() {
            @Override
            public void setDefaultButton(JButton defaultButton) {
                JButton previous = getDefaultButton();
                if (defaultButton == null && previous != null) {
                    lastDefaultButton = previous;
                }
                super.setDefaultButton(defaultButton);
            }
        };
    }

    public Window getCenterWindow() {
        return centerWindow;
    }

    public void setCenterWindow(Window centerWindow) {
        this.centerWindow = centerWindow;
    }

    public Window getParentWindow() {
        // For a dialog, getParent returns its owner window, which may be null.
        return (Window) getParent();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        // A visible modal dialog is hidden instead; setVisible(false) calls back into dispose once
        // the dialog is hidden, and the return avoids running the rest twice.
        if (isModal() && isVisible()) {
            // Hiding pops the modal stack and notifies the observer, then disposes.
            setVisible(false);
            return;
        }

        // Captured before the native window is released so the next show can restore it.
        lastBounds = getBounds();

        disposed = true;

        WindowRegistry.unregister(this);
        super.dispose();
    }

    public void updateFrameSize() {
        // Only the size is recomputed; the current location is kept.
        Point location = getLocation();

        Rectangle bounds = getFrameBounds();
        bounds.setLocation(location);
        setBounds(bounds);
    }

    public void clearLastBounds() {
        // Forces the next getFrameBounds to compute a fresh size and the next activation to apply
        // it.
        lastBounds = null;
        needsResizeAfterShow = true;
    }

    public Rectangle getFrameBounds() {
        // Saved bounds take priority over a fresh calculation. Otherwise, when the subclass opts
        // in and scaling is not fractional, the minimum size is cleared for the calculation and
        // then set to the computed size.
        if (lastBounds != null) {
            return getFrameBoundsFromLastBounds();
        }
        boolean hasMinimumSize = hasMinimumSize() && !GraphicsUtils.isFractionalScaling((Graphics2D) getContentPane().getGraphics());
        if (hasMinimumSize) {
            // Needed else minimun size is taken into account
            setMinimumSize(null);
        }
        Rectangle rectangle = getFrameBounds(getFrameSize());
        if (hasMinimumSize) {
            // Needed else minimun size is taken into account
            setMinimumSize(rectangle.getSize());
        }
        return rectangle;
    }

    private Rectangle getFrameBoundsFromLastBounds() {
        // Before any frame bounds calculation the saved rectangle is reused unchanged; afterwards
        // only its size is kept and the position is recalculated.
        return frameBoundsCalled ? getFrameBounds(lastBounds.getSize()) : lastBounds;
    }

    protected boolean hasMinimumSize() {
        return false;
    }

    public Rectangle getFrameBounds(Dimension frameSize) {
        // Side effect: later saved bounds are resized rather than reused. The centre window, if
        // set, replaces the parent as the reference passed to FrameBoundsCalculator.
        frameBoundsCalled = true;
        Window parent = centerWindow != null ? centerWindow : getParentWindow();
        return FrameBoundsCalculator.calculate(frameSize, parent);
    }

    public Dimension getFrameSize() {
        Dimension preferredSize = getFrameSizeInternal();
        // These components have a preferred height that depends on their width, so a second pass
        // measures them again after the first pass has applied a width.
        if (containsDynamicAspectRatio(getContentPane())) {
            // Need a second iteration
            preferredSize = getFrameSizeInternal();
        }
        return preferredSize;
    }

    private Dimension getFrameSizeInternal() {
        // Invalidated before validate so their preferred sizes are measured again.
        invalidateForDynamicAspectRatio(getContentPane());
        validate();

        float factorX = 1;
        float factorY = 1;

        int buttonScale = ButtonSizes.rawScale;
        // Only a scale above 6 enlarges the size. A rawScale of 9 gives a factor of 1.5, turning
        // 400x300 into 600x450.
        if (buttonScale > 6) {
            factorX = factorY = (1f * buttonScale) / 6;
        }

        int width = (int) (factorX * getFrameWidth());
        int height = (int) (factorY * getFrameHeight());

        if (width < 0 || height < 0) {
            // A negative size is a minimum that the preferred size may exceed
            Dimension d = getPreferredSize();
            if (width < 0) {
                // Example: a width of -300 with a preferred width of 420 gives 420; with a
                // preferred width of 250 it gives 300.
                width = Math.max(-width, d.width);
            }
            if (height < 0) {
                height = Math.max(-height, d.height);
            }
        }

        Dimension preferredSize = new Dimension(width, height);
        // In client-area mode the size goes to the content pane and the window's preferred size
        // adds the decorations around it. Otherwise the whole window, decorations included, gets
        // the size.
        if (isSizeClientArea()) {
            getContentPane().setPreferredSize(preferredSize);
            preferredSize = getPreferredSize();
        } else {
            setSize(preferredSize);
        }
        return preferredSize;
    }

    /**
     * Does not descend into a JScrollPane, so text components inside scroll panes do not count
     * here.
     */
    private boolean containsDynamicAspectRatio(Container contentPane) {
        int count = contentPane.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component component = contentPane.getComponent(i);
            if (hasDynamicAspectRatio(component)) {
                return true;
            } else if (component instanceof Container && !(component instanceof JScrollPane) && ((Container) component).getComponentCount() > 0) {
                if (containsDynamicAspectRatio((Container) component)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike containsDynamicAspectRatio, this descends into scroll panes too.
     */
    private void invalidateForDynamicAspectRatio(Container contentPane) {
        int count = contentPane.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component component = contentPane.getComponent(i);
            if (hasDynamicAspectRatio(component)) {
                component.invalidate();
            } else if (component instanceof Container && ((Container) component).getComponentCount() > 0) {
                invalidateForDynamicAspectRatio((Container) component);
            }
        }
    }

    private boolean hasDynamicAspectRatio(Component component) {
        // Only Boolean.TRUE in the "migLayout.dynamicAspectRatio" client property matches; any
        // other value, including the string "true", does not.
        return component instanceof JTextComponent ||
                (component instanceof JComponent && Boolean.TRUE.equals(((JComponent) component).getClientProperty("migLayout.dynamicAspectRatio")));
    }

    protected boolean isApplyPlatformStretch() {
        return true;
    }

    protected boolean isSizeClientArea() {
        return false;
    }

    protected abstract int getFrameWidth();

    protected abstract int getFrameHeight();

    @Override
    public Window resolveOwner() {
        // Dialogs created with this dialog as owner are owned by this dialog itself; see the
        // constructor.
        return this;
    }

    protected void enforceMinimumSize() {
        // Each resize below the minimum is pushed back up; the resulting setSize fires another
        // resize that then passes. Example: a minimum width of 400 dragged to 350 is reset to 400.
        // A negative frame width or height never clamps.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int width = getWidth();
                int height = getHeight();
                boolean resize = false;
                int min = getMinimumWidth();
                if (width < min) {
                    width = min;
                    resize = true;
                }
                min = getMinimumHeight();
                if (height < min) {
                    height = min;
                    resize = true;
                }
                if (resize) {
                    setSize(width, height);
                }
            }
        });
    }

    protected int getMinimumWidth() {
        return getFrameWidth();
    }

    protected int getMinimumHeight() {
        return getFrameHeight();
    }

    @Override
    public void setTitle(@Nls String title) {
        super.setTitle(title);
    }

    protected void fillContentPane(JPanel container) {
        Container contentPane = this.getContentPane();
        contentPane.setFocusable(false);
        // The given panel fills the whole content pane as its BorderLayout centre.
        contentPane.setLayout(new BorderLayout());
        contentPane.add(container, BorderLayout.CENTER);
    }

    private void init() {
        BalloonUtils.registerTitleBarUpdater(this, BaseDialog::updateTitleBar);
        BalloonUtils.install(this);
        if (SystemInfo.isMacFullWindowContentSupported) {
            getContentPane().setBackground(getTitleBarBackgroundColor());
            enableMacosFullWindowContent();
        }
        addWindowListener(new WindowAdapter() {
            // Held per listener instance, so each dialog tracks its own first activation.
            boolean firstActivation = true;

            @Override
            public void windowActivated(WindowEvent e) {
                // On Linux the first activation always recomputes bounds; on any platform the flag
                // set by setVisible or clearLastBounds does.
                if ((Util.isLinux() && firstActivation) || needsResizeAfterShow) {
                    setBounds(getFrameBounds());
                    needsResizeAfterShow = false;
                }
                if (Util.isMacOS()) {
                    BaseDialog.this.repaint();
                }
                firstActivation = false;
            }

            @Override
            public void windowOpened(WindowEvent e) {
                if (Util.isMacOS()) {
                    BaseDialog.this.repaint();
                }
            }
        });
        Type windowType = getWindowType();
        // A null type leaves the window's default type in place.
        if (windowType != null) {
            setType(windowType);
        }
        pack();
    }

    @Nullable
    protected Type getWindowType() {
        return null;
    }

    protected void updateTitleBar() {
        // Stored as a root pane client property so the title bar follows the current color.
        getRootPane().putClientProperty("JRootPane.titleBarBackground", getTitleBarBackgroundColor());
    }

    @NotNull
    protected Color getTitleBarBackgroundColor() {
        return getBackgroundColor();
    }

    @NotNull
    protected Color getBackgroundColor() {
        return BorderUtils.getColor("Panel.background");
    }

    private void modalDialog(boolean b) {
        Stack<BaseDialog> modalDialogs = getModalDialogs();
        if (b) {
            // Before pushing, a warning is printed if the dialog on top is not this dialog's
            // owner; the push happens either way.
            if (!modalDialogs.empty()) {
                BaseDialog top = modalDialogs.peek();
                Window owner = getOwner();
                if (owner != null && top != owner) {
                    System.out.println("warning: " + getClass() + " should have " + top.getClass() +
                            " as parent but has " + owner.getClass() + ", parent frame is " + getParentFrame());
                }
            }
            modalDialogs.push(this);
        } else {
            // Pops only when this dialog is on top of its frame's stack.
            if (!modalDialogs.empty() && modalDialogs.peek() == this) {
                modalDialogs.pop();
            }
        }
    }

    public BaseFrame getParentFrame() {
        // Follows the parent chain, which for windows is the owner chain, to the nearest
        // BaseFrame; returns null if there is none.
        return (BaseFrame) SwingUtilities.getAncestorOfClass(BaseFrame.class, this);
    }

    private Stack<BaseDialog> getModalDialogs() {
        // The stack is created on first use and keyed by the parent frame, which may be null.
        return frameToModalDialogs.computeIfAbsent(getParentFrame(), k -> new Stack<>());
    }

    public static void searchForButtonIconWithZeroDimensions(Window window) {
        // Diagnostic output: prints each button whose icon has zero width or height, followed by
        // its chain of parents.
        Component[] components = window.getComponents();
        searchForButtonIconWithZeroDimensions(components);
    }

    private static void searchForButtonIconWithZeroDimensions(Component[] components) {
        if (components == null) {
            return;
        }
        for (Component c : components) {
            // A button's own children are not searched.
            if (c instanceof JButton) {
                Icon icon = ((JButton) c).getIcon();
                if (icon != null) {
                    if (icon.getIconHeight() == 0 || icon.getIconWidth() == 0) {
                        System.out.println("icon with zero dimensions " + icon);
                        Component component = c;
                        while (component != null) {
                            System.out.println(component);
                            component = component.getParent();
                        }
                    }
                }
            } else if (c instanceof Container) {
                Component[] kids = ((Container) c).getComponents();
                searchForButtonIconWithZeroDimensions(kids);
            }
        }
    }

    public void enableMacosFullWindowContent() {
        BaseFrame.applyFullWindowContent(getRootPane());
        addMacosFullWindowContentBorder();
    }

    private void addMacosFullWindowContentBorder() {
        if (SystemInfo.isMacFullWindowContentSupported && isAddMacosFullWindowBorder()) {
            // Requires the content pane to be a JPanel.
            FontSettings.addFullWindowBorder((JPanel) getContentPane());
        }
    }

    @Override
    public void setContentPane(Container contentPane) {
        // A replacement content pane gets the same background and border that init gave the
        // original one.
        super.setContentPane(contentPane);
        contentPane.setBackground(getTitleBarBackgroundColor());
        addMacosFullWindowContentBorder();
    }

    protected boolean isAddMacosFullWindowBorder() {
        return true;
    }

    public interface ModalStateListener {

        void onModalStateChanged(boolean visible, BaseDialog dialog);

    }
}
