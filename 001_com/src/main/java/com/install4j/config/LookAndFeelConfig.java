/*
 * Holds look-and-feel settings and moves them to and from a laf XML element: a type, a dark mode
 * strategy, light and dark FlatLaf themes, optional custom theme and handler class names, and a UI
 * scaling percentage. Each setter fires a property change under the same key that write and read
 * use. isComplete checks that every value a chosen option depends on is filled in, and
 * writeSummaryRows lists only the rows that the chosen type and dark mode strategy make relevant.
 */
package com.install4j.config;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.runtime.installer.config.laf.DarkModeStrategy;
import com.install4j.runtime.installer.config.laf.FlatLafDarkTheme;
import com.install4j.runtime.installer.config.laf.FlatLafLightTheme;
import com.install4j.runtime.installer.config.laf.LookAndFeelType;
import com.install4j.ui.HtmlReport;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class LookAndFeelConfig extends RootedConfig {

    /**
     * Each key is used both as the name passed to writeValue, readEnum or readString and as the
     * property name in change events.
     */
    private static final String lafKey = "laf";
    private static final String typeKey = "type";
    private static final String darkModeStrategyKey = "darkModeStrategy";
    private static final String lightThemeKey = "lightTheme";
    private static final String darkThemeKey = "darkTheme";
    private static final String customLightThemeKey = "customLightThemeName";
    private static final String customDarkThemeKey = "customDarkThemeName";
    private static final String lookAndFeelHandlerClassKey = "lookAndFeelHandlerClassName";
    private static final String uiScalingPercentageKey = "uiScalingPercentage";

    /**
     * Defaults serve as the initial field values and are passed to writeValue next to the current
     * values.
     */
    private static final LookAndFeelType defaultLookAndFeelType = LookAndFeelType.CROSS_PLATFORM;
    private static final DarkModeStrategy defaultDarkModeStrategy = DarkModeStrategy.AUTO_DETECT;
    private static final FlatLafLightTheme defaultLightTheme = FlatLafLightTheme.LIGHT_INTELLIJ;
    private static final FlatLafDarkTheme defaultDarkTheme = FlatLafDarkTheme.DARCULA;

    private static final String defaultCustomLightThemeName = "";
    private static final String defaultCustomDarkThemeName = "";
    private static final String defaultLookAndFeelHandlerClassName = "";
    /**
     * The scaling percentage is kept as a string, so no numeric range is checked here; isComplete
     * only requires it to be non-blank.
     */
    private static final String defaultUiScalingPercentage = "100";

    private LookAndFeelType lookAndFeelType = defaultLookAndFeelType;
    private DarkModeStrategy darkModeStrategy = defaultDarkModeStrategy;
    private FlatLafLightTheme lightTheme = defaultLightTheme;
    private FlatLafDarkTheme darkTheme = defaultDarkTheme;
    private String customLightThemeName = defaultCustomLightThemeName;
    private String customDarkThemeName = defaultCustomDarkThemeName;
    private String uiScalingPercentage = defaultUiScalingPercentage;
    private String lookAndFeelHandlerClassName = defaultLookAndFeelHandlerClassName;

    public LookAndFeelConfig(TransformableConfig parent) {
        super(parent);
    }

    public LookAndFeelType getLookAndFeelType() {
        return lookAndFeelType;
    }

    /**
     * The current field is passed as the old value, which is why the event is fired before the
     * assignment; every setter below follows the same order.
     */
    public void setLookAndFeelType(LookAndFeelType lookAndFeelType) {
        firePropertyChange(typeKey, this.lookAndFeelType, lookAndFeelType);
        this.lookAndFeelType = lookAndFeelType;
    }

    public DarkModeStrategy getDarkModeStrategy() {
        return darkModeStrategy;
    }

    public void setDarkModeStrategy(DarkModeStrategy darkModeStrategy) {
        firePropertyChange(darkModeStrategyKey, this.darkModeStrategy, darkModeStrategy);
        this.darkModeStrategy = darkModeStrategy;
    }

    public FlatLafLightTheme getLightTheme() {
        return lightTheme;
    }

    public void setLightTheme(FlatLafLightTheme lightTheme) {
        firePropertyChange(lightThemeKey, this.lightTheme, lightTheme);
        this.lightTheme = lightTheme;
    }

    public FlatLafDarkTheme getDarkTheme() {
        return darkTheme;
    }

    public void setDarkTheme(FlatLafDarkTheme darkTheme) {
        firePropertyChange(darkThemeKey, this.darkTheme, darkTheme);
        this.darkTheme = darkTheme;
    }

    public String getCustomLightThemeName() {
        return customLightThemeName;
    }

    public void setCustomLightThemeName(String customLightThemeName) {
        firePropertyChange(customLightThemeKey, this.customLightThemeName, customLightThemeName);
        this.customLightThemeName = customLightThemeName;
    }

    public String getCustomDarkThemeName() {
        return customDarkThemeName;
    }

    public void setCustomDarkThemeName(String customDarkThemeName) {
        firePropertyChange(customDarkThemeKey, this.customDarkThemeName, customDarkThemeName);
        this.customDarkThemeName = customDarkThemeName;
    }

    /**
     * The stored string goes through resolvePath with the flag passed in, rather than being
     * returned as is.
     */
    public String getUiScalingPercentage(boolean resolvePath) {
        return resolvePath(uiScalingPercentage, resolvePath);
    }

    public void setUiScalingPercentage(String uiScalingPercentage) {
        firePropertyChange(uiScalingPercentageKey, this.uiScalingPercentage, uiScalingPercentage);
        this.uiScalingPercentage = uiScalingPercentage;
    }

    public String getLookAndFeelHandlerClassName() {
        return lookAndFeelHandlerClassName;
    }

    public void setLookAndFeelHandlerClassName(String lookAndFeelHandlerClassName) {
        firePropertyChange(lookAndFeelHandlerClassKey, this.lookAndFeelHandlerClassName, lookAndFeelHandlerClassName);
        this.lookAndFeelHandlerClassName = lookAndFeelHandlerClassName;
    }

    /**
     * True when every value a chosen option needs is present: a custom light or dark theme needs a
     * non-blank name, the CUSTOM type needs a handler class name, and the scaling value must be
     * non-blank. For example, a custom lightTheme with a blank customLightThemeName gives false
     * even under CROSS_PLATFORM, because the theme terms are checked whatever the type.
     */
    public boolean isComplete() {
        return (!lightTheme.isCustom() || !customLightThemeName.isBlank())
                && (!darkTheme.isCustom() || !customDarkThemeName.isBlank())
                && (lookAndFeelType != LookAndFeelType.CUSTOM || !lookAndFeelHandlerClassName.isBlank())
                && !uiScalingPercentage.isBlank();
    }

    @Override
    public void write(Element rootElement) {
        // All values are gathered under one laf element, which is attached to rootElement only
        // after it is filled.
        Element child = new Element(lafKey);
        writeValue(child, typeKey, lookAndFeelType, defaultLookAndFeelType);
        writeValue(child, darkModeStrategyKey, darkModeStrategy, defaultDarkModeStrategy);
        writeValue(child, lightThemeKey, lightTheme, defaultLightTheme);
        writeValue(child, darkThemeKey, darkTheme, defaultDarkTheme);
        writeValue(child, customLightThemeKey, customLightThemeName, defaultCustomLightThemeName);
        writeValue(child, customDarkThemeKey, customDarkThemeName, defaultCustomDarkThemeName);
        writeValue(child, lookAndFeelHandlerClassKey, lookAndFeelHandlerClassName, defaultLookAndFeelHandlerClassName);
        writeValue(child, uiScalingPercentageKey, uiScalingPercentage, defaultUiScalingPercentage);
        addChildElement(child, rootElement);
    }

    @Override
    public void read(Element rootElement) {
        // A project without a laf element keeps every field at its current value.
        Element child = rootElement.getChild(lafKey);
        if (child == null) {
            return;
        }
        // Fields are assigned directly rather than through the setters, so reading fires no
        // property change events from this class; each read call gets the current value as its
        // default argument.
        lookAndFeelType = (LookAndFeelType) readEnum(child, typeKey, lookAndFeelType);
        darkModeStrategy = (DarkModeStrategy) readEnum(child, darkModeStrategyKey, darkModeStrategy);
        lightTheme = (FlatLafLightTheme) readEnum(child, lightThemeKey, lightTheme);
        darkTheme = (FlatLafDarkTheme) readEnum(child, darkThemeKey, darkTheme);
        customLightThemeName = readString(child, customLightThemeKey, customLightThemeName);
        customDarkThemeName = readString(child, customDarkThemeKey, customDarkThemeName);
        lookAndFeelHandlerClassName = readString(child, lookAndFeelHandlerClassKey, lookAndFeelHandlerClassName);
        uiScalingPercentage = readString(child, uiScalingPercentageKey, uiScalingPercentage);
    }

    /**
     * Starts from an empty row list, so only this config's rows are written.
     */
    public void writeSummary(PrintWriter out) {
        writeSummaryRows(out, new ArrayList<>());
    }

    /**
     * Appends rows to the caller's list, and the whole list is then written as one table, so rows
     * the caller added first appear above these. For CROSS_PLATFORM with ALWAYS_DARK the rows are
     * Look and Feel, Dark mode strategy, Dark theme, the custom dark theme name if that theme is
     * custom, and UI scaling such as 100%; the light theme rows are skipped.
     */
    public void writeSummaryRows(PrintWriter out, List<String[]> rows) {
        rows.add(new String[]{"Look and Feel", lookAndFeelType.toString()});
        switch (lookAndFeelType) {
            case CROSS_PLATFORM -> {
                rows.add(new String[]{"Dark mode strategy", darkModeStrategy.toString()});
                if (darkModeStrategy != DarkModeStrategy.ALWAYS_DARK) {
                    rows.add(new String[]{"Light theme", lightTheme.toString()});
                    if (lightTheme.isCustom()) {
                        rows.add(new String[]{"Custom IntelliJ light theme", customLightThemeName});
                    }
                }
                if (darkModeStrategy != DarkModeStrategy.ALWAYS_LIGHT) {
                    rows.add(new String[]{"Dark theme", darkTheme.toString()});
                    if (darkTheme.isCustom()) {
                        rows.add(new String[]{"Custom IntelliJ dark theme", customDarkThemeName});
                    }
                }
                rows.add(new String[]{"UI scaling", uiScalingPercentage + "%"});
            }
            case CUSTOM -> rows.add(new String[]{"Look and feel handler class name", lookAndFeelHandlerClassName});
            // Any other type adds nothing beyond the Look and Feel row.
            default -> {
                // NOP
            }
        }
        HtmlReport.writeTable(out, rows);
    }

}
