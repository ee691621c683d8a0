/*
 * Holds appearance preferences: a theme, a macOS theme switch and an optional UI font override,
 * with their defaults and XML property keys. Default methods write them into, and read them from,
 * a JDOM element through XmlProperties.
 */
package com.welneria.internal.gui.laf;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

public interface LafSettings {

    /**
     * AUTO leaves the choice between light and dark to the desktop setting.
     */
    ThemeType DEFAULT_LOOK_AND_FEEL = ThemeType.AUTO;
    boolean DEFAULT_OVERRIDE_UI_FONT = false;
    boolean DEFAULT_MACOS_THEMES = false;
    String DEFAULT_UI_FONT_FACE = "Dialog";
    int DEFAULT_UI_FONT_SIZE = 12;

    String LOOK_AND_FEEL_KEY = "lookAndFeel";
    String MACOS_THEMES_KEY = "macosThemes";
    String OVERRIDE_UI_FONT_KEY = "overrideUiFont";
    String UI_FONT_FACE_KEY = "uiFontFace";
    String UI_FONT_SIZE_KEY = "uiFontSize";

    @NotNull
    ThemeType getLookAndFeel();

    void setLookAndFeel(@NotNull ThemeType lookAndFeel);

    boolean isMacosThemes();

    void setMacosThemes(boolean macosThemes);

    boolean isOverrideUiFont();

    void setOverrideUiFont(boolean overrideUiFont);

    @NotNull
    String getUiFontFace();

    void setUiFontFace(@NotNull String uiFontFace);

    int getUiFontSize();

    void setUiFontSize(int uiFontSize);

    default void saveLafProperties(final Element propertiesElem) {
        // Each value is passed along with its DEFAULT_ constant.
        XmlProperties.putEnumProperty(propertiesElem, LOOK_AND_FEEL_KEY, getLookAndFeel(), DEFAULT_LOOK_AND_FEEL);
        XmlProperties.putBooleanProperty(propertiesElem, OVERRIDE_UI_FONT_KEY, isOverrideUiFont(), DEFAULT_OVERRIDE_UI_FONT);
        XmlProperties.putBooleanProperty(propertiesElem, MACOS_THEMES_KEY, isMacosThemes(), DEFAULT_MACOS_THEMES);
        // Font face and size are written only while the override is on, yet readLafProperties
        // reads them regardless.
        if (isOverrideUiFont()) {
            XmlProperties.putStringProperty(propertiesElem, UI_FONT_FACE_KEY, getUiFontFace(), DEFAULT_UI_FONT_FACE);
            XmlProperties.putIntProperty(propertiesElem, UI_FONT_SIZE_KEY, getUiFontSize(), DEFAULT_UI_FONT_SIZE);
        }
    }

    default void readLafProperties(final Element propertiesElem) {
        // Each getter's current value is supplied as the fallback for its key; getEnumProperty
        // returns a general type, hence the cast.
        setLookAndFeel((ThemeType) XmlProperties.getEnumProperty(propertiesElem, LOOK_AND_FEEL_KEY, getLookAndFeel()));
        setMacosThemes(XmlProperties.getBooleanProperty(propertiesElem, MACOS_THEMES_KEY, isMacosThemes()));
        setOverrideUiFont(XmlProperties.getBooleanProperty(propertiesElem, OVERRIDE_UI_FONT_KEY, isOverrideUiFont()));
        setUiFontFace(XmlProperties.getStringProperty(propertiesElem, UI_FONT_FACE_KEY, getUiFontFace()));
        setUiFontSize(XmlProperties.getIntProperty(propertiesElem, UI_FONT_SIZE_KEY, getUiFontSize()));
    }
}
