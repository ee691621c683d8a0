/*
 * Installs and switches the application's FlatLaf-based look and feel and its JIDE extensions.
 * install resolves the stored theme to LIGHT or DARK and installs the matching class with custom
 * UI defaults. It hooks into system theme changes on macOS, and on Windows 10 or later behind a
 * feature flag, and binds global key releases, some only in dev mode. refreshTheme repeats the
 * install for a chosen brightness at runtime and updates the component trees of open windows. A
 * UIManager listener, set up when the class loads, drops the JIDE default customizer for FlatLaf
 * on every look and feel change.
 */
package com.welneria.internal.gui.laf;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.FontSettings;
import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.InspectorTools;
import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.util.FeatureFlags;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.extras.FlatInspector;
import com.formdev.flatlaf.extras.FlatUIDefaultsInspector;
import com.formdev.flatlaf.jideoss.FlatJideOssDefaultsAddon;
import com.formdev.flatlaf.util.UIScale;
import com.install4j.api.UiUtil;
import com.install4j.api.Util;
import com.install4j.runtime.installer.platform.macos.MacosUiHelper;
import com.jidesoft.grid.ContextSensitiveCellRenderer;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.text.StyleContext;

public class LookAndFeelManager {
    static {
        // drop the JIDE default customizer for FlatLaf whenever the look and feel changes
        UIManager.addPropertyChangeListener(event -> {
            if (event.getPropertyName().equals("lookAndFeel")) {
                LookAndFeelFactory.unregisterDefaultCustomizer(FlatLaf.class.getName());
            }
        });
    }
    /**
     * Both flags are read once, from system properties, when the class loads.
     */
    public static final boolean DEV_MODE = Boolean.getBoolean("ejt.devMode");
    public static final boolean INTEGRATION_TEST_DARK = Boolean.getBoolean("ejt.integrationTestDark");
    private static final int MAX_WIDTH = 960;

    private static final KeyStroke FOCUS_DEBUG_KEY = KeyStroke.getKeyStroke("ctrl shift alt F");
    private static final KeyStroke DEBUG_WINDOW_KEY = KeyStroke.getKeyStroke("ctrl shift alt P");
    public static final KeyStroke THEME_TOGGLE_KEY = KeyStroke.getKeyStroke("ctrl shift alt M");
    public static final KeyStroke PREVIEW_WINDOW_KEY = KeyStroke.getKeyStroke("ctrl shift alt B");

    /**
     * False for any look and feel that is not FlatLaf.
     */
    public static boolean isDark() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf instanceof FlatLaf && ((FlatLaf)laf).isDark();
    }

    public static ThemeType resolveTheme(ThemeType theme) {
        return resolveTheme(theme, false);
    }

    public static void install(LafSettings lafSettings, final boolean minimal) {
        ThemeType lookAndFeel = resolveTheme(lafSettings.getLookAndFeel(), minimal);
        applyTheme(lookAndFeel, lafSettings);
        if ((Util.isMacOS()) && minimal) {
            UIManager.put("FileChooserUI", "javax.swing.plaf.metal.MetalFileChooserUI");
        }
        if (Util.isMacOS()) {
            // System theme listeners act only while the stored setting is AUTO; each call to
            // install adds these listeners and key bindings again, and nothing here removes them.
            MacosUiHelper.addThemeChangedListener(() -> {
                watchSystemTheme(lafSettings);
            });
        } else if (Util.isAtLeastWindows10() && FeatureFlags.WINDOWS_THEME_SYNC) {
            Toolkit.getDefaultToolkit().addPropertyChangeListener("win.lightTheme.on", event -> {
                watchSystemTheme(lafSettings);
            });
        }
        new JLabel("Dummy").getPreferredSize();
        if (DEV_MODE) {
            FlatInspector.install("ctrl shift alt X");
            FlatUIDefaultsInspector.install("ctrl shift alt Y");
            bindKey(FOCUS_DEBUG_KEY, () -> BorderUtils.logFocusOwner("java.awt.focus.KeyboardFocusManager"));
            bindKey(DEBUG_WINDOW_KEY, InspectorTools::toggleInspector);
            bindKey(PREVIEW_WINDOW_KEY, LookAndFeelManager::toggleDebugWindow);
        }
        // The toggle key is bound in every mode and flips between light and dark based on the
        // current look and feel, not the stored setting.
        bindKey(THEME_TOGGLE_KEY, () -> refreshTheme(!isDark(), lafSettings));
    }

    /**
     * Null while no preview window is shown; toggleDebugWindow creates it on one call and disposes
     * of it on the next.
     */
    private static JWindow previewWindow = null;

    private static void toggleDebugWindow() {
        if (previewWindow == null) {
            previewWindow = new JWindow();
            BalloonUtils.applyWindowSetup(previewWindow, window -> window.getContentPane().setBackground(FlatLaf.isLafDark() ? Color.decode("#303030") : Color.decode("#FCFCFC")));

            // x is measured from the right edge of the screen bounds, so the 1600 wide window
            // ends at that edge.
            final Rectangle rectangle = previewWindow.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds();
            // For screen bounds starting at x 0 with width 1920, x becomes 320 and the window
            // spans 320 to 1920.
            rectangle.x = rectangle.x + rectangle.width - 1600;
            rectangle.width = 1600;
            rectangle.height = 1000;

            previewWindow.setBounds(rectangle);
            previewWindow.setVisible(true);

            // Visible frames are raised afterwards, so the preview sits behind them.
            Arrays.stream(Window.getWindows()).forEach(w -> {
                if (w.isVisible() && w instanceof JFrame) {
                    w.toFront();
                }
            });
        } else {
            previewWindow.setVisible(false);
            previewWindow.dispose();
            previewWindow = null;
        }
    }

    private static void bindKey(KeyStroke keyStroke, Runnable runnable) {
        // only the shift, ctrl, meta and alt down modifiers are compared
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            // The listener sees key events application-wide and acts on key release only, so the
            // action runs once per press.
            if (event.getID() == KeyEvent.KEY_RELEASED && ((KeyEvent)event).getKeyCode() == keyStroke.getKeyCode() && (((KeyEvent)event).getModifiersEx() & 960) == (keyStroke.getModifiers() & 960)) {
                runnable.run();
            }
        }, 8);
    }

    private static void watchSystemTheme(LafSettings lafSettings) {
        if (lafSettings.getLookAndFeel() == ThemeType.AUTO) {
            // The refresh is queued on the event dispatch thread, where Swing state must be
            // changed.
            EventQueue.invokeLater(() -> {
                refreshTheme(UiUtil.isDarkDesktop(), lafSettings);
            });
        }
    }

    private static void applyTheme(ThemeType theme, LafSettings lafSettings) {
        if (Util.isMacOS()) {
            // Set before the look and feel is installed; any theme other than DARK, including
            // AUTO, switches macOS dark mode off.
            MacosUiHelper.setDarkMode(theme == ThemeType.DARK);
        }
        final String lafClass = theme.getClassName(lafSettings);
        // getClassName gives null for AUTO, in which case no look and feel is installed.
        if (lafClass != null) {
            installLookAndFeel(lafClass, lafSettings);
        }
    }

    private static ThemeType resolveTheme(ThemeType theme, boolean minimal) {
        if (minimal) {
            // Minimal mode ignores the setting: DARK only when the ejt.integrationTestDark
            // property is true, else LIGHT. Otherwise AUTO follows the desktop, so AUTO on a dark
            // desktop yields DARK, while LIGHT and DARK pass through unchanged.
            return INTEGRATION_TEST_DARK ? ThemeType.DARK : ThemeType.LIGHT;
        } else if (theme == ThemeType.AUTO) {
            if (UiUtil.isDarkDesktop()) {
                return ThemeType.DARK;
            } else {
                return ThemeType.LIGHT;
            }
        } else {
            return theme;
        }
    }

    private static void installLookAndFeel(String lafClass, LafSettings lafSettings) {
        try {
            // The class needs an accessible no-argument constructor; every reflective or install
            // failure is rethrown unchecked.
            LookAndFeel laf = (LookAndFeel)Class.forName(lafClass).getDeclaredConstructor().newInstance();
            // Font source and family are configured before setLookAndFeel so the new FlatLaf sees
            // them while building its defaults; the UI defaults are applied after it, since they
            // read and override the installed defaults.
            configureFont();
            UIManager.setLookAndFeel(laf);
            applyUiDefaults(lafSettings);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException | UnsupportedLookAndFeelException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void configureFont() {
        // Registered on every install; the preferred family is set only when FontSettings names
        // one.
        FlatLaf.registerCustomDefaultsSource("com/welneria/internal/gui/flatlaf");
        String defaultFamily = FontSettings.getPreferredFamily();
        if (defaultFamily != null) {
            FlatLaf.setPreferredFontFamily(defaultFamily);
        }
    }

    private static void applyUiDefaults(LafSettings lafSettings) {
        FontSettings.applyScaleFactor(UIScale.getUserScaleFactor());
        // JIDE's FlatLaf customizer is dropped and the FlatLaf JIDE addon customizer is applied
        // directly to the look and feel defaults instead.
        LookAndFeelFactory.unregisterDefaultCustomizer(FlatLaf.class.getName());
        LookAndFeelFactory.installJideExtension();
        new FlatJideOssDefaultsAddon.FlatJideUIDefaultsCustomizer().customize(UIManager.getLookAndFeelDefaults());

        UIManager.put("TitlePane.unifiedBackground", true);
        UIManager.getDefaults().remove("Tree.selectionBorderColor");
        // isDark reflects the look and feel just installed: light themes get a fixed gray, and
        // dark ones keep their own value.
        UIManager.put("Label.disabledForeground", !isDark() ? new Color(160, 160, 160) : UIManager.getLookAndFeelDefaults().getColor("Label.disabledForeground"));
        if (Util.isLinux()) {
            // On Linux, new frames and dialogs get look and feel decorations instead of native
            // ones.
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
        }
        UIManager.put("Tree.editorBorder", BorderFactory.createLineBorder(BorderUtils.getUiColor("Component.focusedBorderColor")));
        UIManager.put("Tree.rowHeight", 18);
        UIManager.put("Tree.leafIcon", Icons.TREE_LEAF_ICON);
        UIManager.put("Tree.openIcon", Icons.TREE_OPEN_ICON);
        UIManager.put("Tree.closedIcon", Icons.TREE_CLOSED_ICON);

        UIManager.put("Table.rowHeight", 17);
        UIManager.put("Table.showHorizontalLines", true);
        UIManager.put("Table.showVerticalLines", true);
        UIManager.put("TabbedPane.tabInsets", new InsetsUIResource(2,9,2,9));
        // The anonymous subclasses exist only so their initializers can assign the protected
        // noFocusBorder field, from the table cell margins and from the list focus border insets;
        // the instances are discarded.
        new ContextSensitiveCellRenderer() {
            {
                noFocusBorder = new EmptyBorder(UIManager.getInsets( "Table.cellMargins" ));
            }
        };
        new QuickSearchListCellRenderer() {
            {
                noFocusBorder = new EmptyBorder(UIManager.getBorder("List.focusCellHighlightBorder").getBorderInsets(null));
            }
        };
        // Maps JIDE UI class IDs to this package's FlatLaf-based UI classes.
        UIManager.put("CellStyleTableHeaderUI", FlatCellStyleTableHeaderUI.class.getName());
        UIManager.put("SortableTableHeaderUI", FlatSortableTableHeaderUI.class.getName());
        UIManager.put("ExComboBoxUI", FlatExComboBoxUI.class.getName());
        if (lafSettings.isOverrideUiFont()) {
            // defaultFont changes only with the override on; otherwise the font from the look and
            // feel stays.
            UIManager.put("defaultFont", StyleContext.getDefaultStyleContext().getFont(lafSettings.getUiFontFace(), Font.PLAIN, lafSettings.getUiFontSize()));
        }
    }

    public static void refreshTheme(boolean dark, LafSettings lafSettings) {
        // The option pane icons are captured before the switch and put back afterwards on macOS
        // only, so dialogs there keep the icons of the look and feel that was active first.
        Map<String, Icon> optionPaneIcons = Stream.of("error", "information", "question", "warning")
                .map(s -> "OptionPane." + s + "Icon")
                .collect(Collectors.toMap(s -> s, UIManager::getIcon));

        // Balloon handling is suspended for the whole switch and resumed at the end.
        BalloonUtils.suspend();
        applyTheme(dark ? ThemeType.DARK : ThemeType.LIGHT, lafSettings);
        LookAndFeelFactory.installJideExtension();
        BorderUtils.refreshBorders();

        for(Window window : Window.getWindows()) {
            // Windows of type BaseDialog or BaseFrame are left out of this update; refreshWindow
            // updates a single window on request.
            if (!(window instanceof BaseDialog) && !(window instanceof BaseFrame)) {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
        if (Util.isMacOS()) {
            for(Map.Entry<String, Icon> entry : optionPaneIcons.entrySet()) {
                UIManager.put(entry.getKey(), entry.getValue());
            }
        }
        BalloonUtils.resume();
    }

    public static void refreshWindow(Window window) {
        SwingUtilities.updateComponentTreeUI(window);
    }
}
