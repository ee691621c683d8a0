package com.welneria.internal.gui;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Panel styles and look-and-feel defaults of the framework.
 */
public class PanelStyles {
    public static final Dimension EMPTY_SIZE = new Dimension(0, 0);
    public static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
    public static final Icon LINK_ICON = Icons.loadSvgIcon("link.svg");
    public static final Icon PLACEHOLDER_ICON = new EmptyIcon(16, 16);

    private static final List<Object> registeredStyles = new java.util.ArrayList<>();

    /** Registers a style: the supplier is called once, now, and its style kept. */
    public static synchronized void register(java.util.function.Supplier<?> style) {
        registeredStyles.add(style.get());
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    public static <T extends Component> T bindEnabled(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    public static <T extends Component> T dependsOn(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    public static JPanel createTitledPanel(String title) {
        return BorderUtils.createTitledPanel(title);
    }

    /** A titled border; a non-empty info text is added to the title in a lighter color. */
    public static void applyTitledBorder(JComponent component, String title, String info) {
        BorderUtils.applyTitledBorder(component, info == null || info.isEmpty() ? title
                : "<html>" + title + " <font color=\"#808080\">" + info + "</font></html>");
    }

    public static Border createBorder(int top, int left, int bottom, int right) {
        return BorderUtils.createEmptyBorder(top, left, bottom, right);
    }

    public static String createHtmlList(String... items) {
        return BorderUtils.htmlList(items);
    }

    /** Several messages as one HTML list. */
    public static String joinMessages(List<String> messages) {
        return "<html>" + BorderUtils.htmlList(messages.toArray(new String[0])) + "</html>";
    }

    public static Icon createIcon(Icon icon) {
        return BorderUtils.wrapIcon(icon);
    }

    public static Color getTitleBarBackground() {
        return BorderUtils.getTitleBarColor();
    }

    public static Color getHintBackground() {
        return BorderUtils.getUiColor("ToolTip.background");
    }

    /** Gaps of the forms grow with the UI scale. */
    public static void initLayout() {
        net.miginfocom.layout.PlatformDefaults.setDefaultHorizontalUnit(net.miginfocom.layout.UnitValue.LPX);
        net.miginfocom.layout.PlatformDefaults.setDefaultVerticalUnit(net.miginfocom.layout.UnitValue.LPY);
    }

    /** Fonts follow the UI scale. */
    public static void initFonts() {
        UIScale.getUserScaleFactor();
        UIManager.put("defaultFont", UIManager.getFont("Label.font"));
    }

    /** Tool tips stay while they are read. */
    public static void initDefaults() {
        ToolTipManager.sharedInstance().setDismissDelay(60000);
        ToolTipManager.sharedInstance().setInitialDelay(500);
    }
}
