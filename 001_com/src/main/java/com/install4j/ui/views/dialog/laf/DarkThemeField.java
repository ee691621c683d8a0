/*
 * Text row for the dark theme variant. It reads and writes the custom dark theme name through the
 * config supplier, which it calls again on each access. It reports itself as dark, so its chooser
 * lists only dark themes.
 */
package com.install4j.ui.views.dialog.laf;

import com.welneria.internal.gui.view.View2;
import com.install4j.config.LookAndFeelConfig;
import com.install4j.ui.MainFrame;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class DarkThemeField extends ThemeField {
    public DarkThemeField(MainFrame installerContext, View2 owner, String fieldName, @NotNull Supplier<LookAndFeelConfig> configGetter) {
        super(installerContext, owner, "IntelliJ dark theme class", fieldName, resolve -> configGetter.get().getCustomDarkThemeName(), value -> configGetter.get().setCustomDarkThemeName(value));
    }

    @Override
    protected boolean isDarkTheme() {
        return true;
    }
}
