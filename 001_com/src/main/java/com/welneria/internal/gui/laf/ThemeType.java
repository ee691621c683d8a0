/*
 * Lists the theme choices, each carrying a localized display name, an XML value for persistence, a
 * standard and a macOS FlatLaf class name, and, for AUTO only, a description. AUTO has no class
 * names, so it must be resolved to LIGHT or DARK before anything is installed.
 */
package com.welneria.internal.gui.laf;

import com.welneria.internal.gui.Messages2;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.XMLEnum;
import com.install4j.api.Util;

import java.util.EnumSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public enum ThemeType implements XMLEnum, Described {
    AUTO(
            Messages2.getMessage("look.and.feel.type.auto.radio", new Object[0]),
            "auto",
            null, null,
            Messages2.getMessageOrDefault("look.and.feel.type.auto", "Depending on the system look and feel, either the light or the dark theme is selected automatically.")),
    LIGHT(Messages2.getMessage("look.and.feel.type.light.radio", new Object[0]), "light", "com.formdev.flatlaf.FlatIntelliJLaf", "com.formdev.flatlaf.themes.FlatMacLightLaf", null),
    DARK(Messages2.getMessage("look.and.feel.type.dark.radio", new Object[0]), "dark", "com.formdev.flatlaf.FlatDarculaLaf", "com.formdev.flatlaf.themes.FlatMacDarkLaf", null);

    private static final EnumSet<ThemeType> ALL_THEMES = EnumSet.allOf(ThemeType.class);
    private static final EnumSet<ThemeType> EXPLICIT_THEMES = EnumSet.of(AUTO, LIGHT, DARK);

    public static EnumSet<ThemeType> getAvailableThemes() {
        // Callers receive the stored set itself, not a copy, so it must not be modified.
        return Util.isWindows() || Util.isMacOS() ? ALL_THEMES : EXPLICIT_THEMES;
    }

    private final String displayName;
    private final String xmlValue;
    private final String className;
    private final String macosClassName;
    @Localizable
    private final String description;

    ThemeType(@Nls final String displayName, final String xmlValue, final String className, final String macosClassName, @Localizable final String description) {
        this.displayName = displayName;
        this.xmlValue = xmlValue;
        this.className = className;
        this.macosClassName = macosClassName;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String getXMLValue() {
        return this.xmlValue;
    }

    public ThemeType[] copyValues() {
        // values() builds a new array on each call, so callers may change it freely.
        return ThemeType.values();
    }

    @Nullable
    public String getClassName(LafSettings lafSettings) {
        // LIGHT yields FlatMacLightLaf on macOS with macOS themes on, and FlatIntelliJLaf
        // otherwise; AUTO yields null either way.
        if (Util.isMacOS() && lafSettings.isMacosThemes()) {
            return this.macosClassName;
        }
        return this.className;
    }

    @Override
    public String toString() {
        // Returns the localized display name, so any list that renders by toString shows it.
        return this.displayName;
    }

    @Override
    public Enum[] getXMLEnums() {
        // Every constant is offered for XML mapping, through a fresh array.
        return this.copyValues();
    }
}
