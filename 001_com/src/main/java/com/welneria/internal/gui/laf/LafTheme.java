/*
 * Holds look-and-feel settings as plain fields. The constructor sets only the theme; the other
 * four settings start from the LafSettings defaults. Each getter returns what its setter last
 * wrote, with no checks, so any range a caller needs must be kept by that caller.
 */
package com.welneria.internal.gui.laf;

import org.jetbrains.annotations.NotNull;

/**
 * Look-and-feel settings held in memory, starting with a given theme and the defaults.
 */
public class LafTheme implements LafSettings {
    private ThemeType lookAndFeel;
    private boolean macosThemes = DEFAULT_MACOS_THEMES;
    private boolean overrideUiFont = DEFAULT_OVERRIDE_UI_FONT;
    private String uiFontFace = DEFAULT_UI_FONT_FACE;
    /**
     * Stored as given; the 6 to 48 limit exists only in the selector's spinner.
     */
    private int uiFontSize = DEFAULT_UI_FONT_SIZE;

    public LafTheme(ThemeType lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    @NotNull
    @Override
    public ThemeType getLookAndFeel() {
        return lookAndFeel;
    }

    @Override
    public void setLookAndFeel(@NotNull ThemeType lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    @Override
    public boolean isMacosThemes() {
        return macosThemes;
    }

    @Override
    public void setMacosThemes(boolean macosThemes) {
        this.macosThemes = macosThemes;
    }

    @Override
    public boolean isOverrideUiFont() {
        return overrideUiFont;
    }

    @Override
    public void setOverrideUiFont(boolean overrideUiFont) {
        this.overrideUiFont = overrideUiFont;
    }

    @NotNull
    @Override
    public String getUiFontFace() {
        return uiFontFace;
    }

    @Override
    public void setUiFontFace(@NotNull String uiFontFace) {
        this.uiFontFace = uiFontFace;
    }

    @Override
    public int getUiFontSize() {
        return uiFontSize;
    }

    @Override
    public void setUiFontSize(int uiFontSize) {
        this.uiFontSize = uiFontSize;
    }
}
