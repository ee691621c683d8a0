package com.welneria.internal.gui;

import com.formdev.flatlaf.util.SystemInfo;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Base class of the framework's frames. It keeps the open frames in opening order and the one
 * activated last, and sizes itself from getFrameWidth/getFrameHeight like BaseDialog (a negative
 * value is a minimum the preferred size may exceed).
 */
public class BaseFrame extends JFrame implements ApplicationFrame, ManagedWindow {
    private static final List<BaseFrame> frames = new ArrayList<>();
    private static BaseFrame currentFrame;

    public BaseFrame() {
        this("");
    }

    public BaseFrame(String title) {
        super(title);
        ManagedWindow.installMouseNavigation();
        synchronized (frames) {
            frames.add(this);
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                currentFrame = BaseFrame.this;
                frameActivated(e);
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                frameDeactivated(e);
            }

            @Override
            public void windowClosed(WindowEvent e) {
                synchronized (frames) {
                    frames.remove(BaseFrame.this);
                }
                if (currentFrame == BaseFrame.this) {
                    currentFrame = null;
                }
            }
        });
    }

    /** Frames close themselves (after asking), and the framework knows its open windows. */
    protected void initFrame() {
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        com.welneria.internal.gui.d.WindowRegistry.register(this);
    }

    /** On desktops with an application menu, Quit closes this frame the way its close box does. */
    protected void initDesktopIntegration() {
        if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.APP_QUIT_HANDLER)) {
            java.awt.Desktop.getDesktop().setQuitHandler((event, response) -> {
                response.cancelQuit();
                BaseFrame frame = getActiveFrame();
                if (frame != null) {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            });
        }
    }

    /** The container fills the content pane; what the content pane held before (buttons handed to it) goes in a row below. */
    protected void fillContentPane(javax.swing.JPanel container) {
        java.awt.Container contentPane = getContentPane();
        javax.swing.JPanel earlier = new javax.swing.JPanel(new net.miginfocom.swing.MigLayout());
        for (java.awt.Component component : contentPane.getComponents()) {
            earlier.add(component);
        }
        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add(container, java.awt.BorderLayout.CENTER);
        if (earlier.getComponentCount() > 0) {
            contentPane.add(earlier, java.awt.BorderLayout.SOUTH);
        }
    }

    protected void frameActivated(WindowEvent e) {
    }

    protected void frameDeactivated(WindowEvent e) {
    }

    /** The width of a new frame; negative: at least that wide, else the preferred width. */
    protected int getDefaultWidth() {
        return -1;
    }

    protected int getDefaultHeight() {
        return -1;
    }

    protected int getFrameWidth() {
        return getDefaultWidth();
    }

    protected int getFrameHeight() {
        return getDefaultHeight();
    }

    /** The key the frame's bounds are stored under. */
    protected String getFrameName() {
        return getClass().getName();
    }

    @Override
    public void mouseBackward(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseForward(java.awt.event.MouseEvent e) {
    }

    /** The bounds moved and shrunk as needed to lie on the screen showing most of them. */
    protected Rectangle fitBounds(Rectangle bounds, boolean restored) {
        Rectangle screen = null;
        int best = -1;
        for (java.awt.GraphicsDevice device : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            java.awt.GraphicsConfiguration gc = device.getDefaultConfiguration();
            Rectangle area = gc.getBounds();
            java.awt.Insets insets = java.awt.Toolkit.getDefaultToolkit().getScreenInsets(gc);
            area = new Rectangle(area.x + insets.left, area.y + insets.top, area.width - insets.left - insets.right, area.height - insets.top - insets.bottom);
            Rectangle common = area.intersection(bounds);
            int size = common.isEmpty() ? 0 : common.width * common.height;
            if (size > best) {
                best = size;
                screen = area;
            }
        }
        if (screen == null) {
            return bounds;
        }
        Rectangle fitted = new Rectangle(bounds);
        fitted.width = Math.min(fitted.width, screen.width);
        fitted.height = Math.min(fitted.height, screen.height);
        fitted.x = Math.max(screen.x, Math.min(fitted.x, screen.x + screen.width - fitted.width));
        fitted.y = Math.max(screen.y, Math.min(fitted.y, screen.y + screen.height - fitted.height));
        return fitted;
    }

    /**
     * With restore, the bounds this frame class had when it was last disposed (if any were
     * stored), else the default centered bounds.
     */
    public Rectangle getSavedBounds(boolean restore) {
        Rectangle saved = restore ? PersistenceUtils.getSavedBounds(getFrameName()) : null;
        return saved != null ? saved : getFrameBounds(true);
    }

    @Override
    public void dispose() {
        if (isVisible() && (getExtendedState() & MAXIMIZED_BOTH) == 0) {
            PersistenceUtils.saveBounds(getFrameName(), getBounds());
        }
        super.dispose();
    }

    public Rectangle getFrameBounds(boolean center) {
        Dimension size = new Dimension(getFrameWidth(), getFrameHeight());
        if (size.width < 0 || size.height < 0) {
            Dimension preferred = getPreferredSize();
            size.width = size.width < 0 ? Math.max(-size.width, preferred.width) : size.width;
            size.height = size.height < 0 ? Math.max(-size.height, preferred.height) : size.height;
        }
        if (!center) {
            return new Rectangle(getLocation(), size);
        }
        return FrameBoundsCalculator.calculate(size, getOwner());
    }

    /** The frame activated last that is still open, else the first open one. */
    public static BaseFrame getActiveFrame() {
        if (currentFrame != null && currentFrame.isDisplayable()) {
            return currentFrame;
        }
        return getFirstFrame();
    }

    public static BaseFrame getCurrentFrame() {
        return getActiveFrame();
    }

    public static BaseFrame current() {
        return getActiveFrame();
    }

    /** The first frame opened that is still open. */
    public static BaseFrame getFirstFrame() {
        synchronized (frames) {
            for (BaseFrame frame : frames) {
                if (frame.isDisplayable()) {
                    return frame;
                }
            }
        }
        return null;
    }

    public static Window getMainWindow() {
        return getFirstFrame();
    }

    /** The focused window of the application, else the active frame. */
    public static Window getActiveWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window != null) {
            return window;
        }
        return getActiveFrame();
    }

    /** On macOS, lets the content reach into the title bar. */
    public static void applyFullWindowContent(JRootPane rootPane) {
        if (SystemInfo.isMacFullWindowContentSupported) {
            rootPane.putClientProperty("apple.awt.fullWindowContent", true);
            rootPane.putClientProperty("apple.awt.transparentTitleBar", true);
        }
    }
}
