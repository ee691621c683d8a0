/*
 * Text row for the light theme variant. It reads and writes the custom light theme name through
 * the config supplier, which it calls again on each access. It reports itself as not dark, so its
 * chooser lists only light themes.
 */
package com.install4j.ui.views.dialog.laf;

import com.welneria.internal.gui.view.View2;
import com.install4j.config.LookAndFeelConfig;
import com.install4j.ui.MainFrame;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class LightThemeField extends ThemeField {
    public LightThemeField(MainFrame installerContext, View2 owner, String fieldName, @NotNull Supplier<LookAndFeelConfig> configSupplier) {
        super(installerContext, owner, "IntelliJ light theme class", fieldName, resolve -> configSupplier.get().getCustomLightThemeName(), value -> configSupplier.get().setCustomLightThemeName(value));
    }

    @Override
    protected boolean isDarkTheme() {
        return false;
    }
}
