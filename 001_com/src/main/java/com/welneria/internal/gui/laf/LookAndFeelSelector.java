/*
 * Lets the user edit look-and-feel settings in a panel. loadFrom copies a settings object into the
 * widgets, and saveTo writes the widgets back and refreshes the theme through LookAndFeelManager
 * only when some value differs. The face and size widgets follow the override checkbox's enabled
 * state. The macOS checkbox is shown only on macOS, but its value is still loaded and saved on
 * every platform.
 */
package com.welneria.internal.gui.laf;

import com.formdev.flatlaf.util.SystemInfo;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.Messages2;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Preferences panel for the look and feel: light, dark or automatic theme, macOS themes and an
 * optional UI font. Changed settings are applied when saved.
 */
public class LookAndFeelSelector extends JPanel {
    private final EnumRadioButtonGroup<ThemeType> themeGroup = new EnumRadioButtonGroup<>(EnumSet.copyOf(ThemeType.getAvailableThemes()));
    private final JCheckBox macosThemesBox = new JCheckBox(Messages2.getString("macos.themes.checkbox"));
    private final JCheckBox overrideFontBox = new JCheckBox(Messages2.getString("override.ui.font.checkbox"));
    /**
     * With no display available, the list holds only the default face instead of the installed
     * font families.
     */
    private final JComboBox<String> fontFaceCombo = new JComboBox<>(GraphicsEnvironment.isHeadless()
            ? new String[]{LafSettings.DEFAULT_UI_FONT_FACE}
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(LafSettings.DEFAULT_UI_FONT_SIZE, 6, 48, 1));

    public LookAndFeelSelector() {
        // Two columns that wrap after each second cell: spanx cells take a full row, and the face
        // combo and size spinner share one row.
        super(new MigLayout("insets 0, wrap", "[][grow]"));
        BorderUtils.applyTitledBorder(this, Messages2.getString("look.and.feel.title"));
        themeGroup.addTo(this, "spanx");
        if (SystemInfo.isMacOS) {
            add(macosThemesBox, "spanx");
        }
        add(overrideFontBox, "spanx");
        add(BorderUtils.bindEnabled(fontFaceCombo, overrideFontBox), "gapleft 20, growx");
        add(BorderUtils.bindEnabled(fontSizeSpinner, overrideFontBox));
    }

    public void loadFrom(LafSettings settings) {
        themeGroup.setSelected(settings.getLookAndFeel());
        macosThemesBox.setSelected(settings.isMacosThemes());
        overrideFontBox.setSelected(settings.isOverrideUiFont());
        fontFaceCombo.setSelectedItem(settings.getUiFontFace());
        fontSizeSpinner.setValue(settings.getUiFontSize());
    }

    /** Stores the choices and refreshes the theme if any of them changed. */
    public void saveTo(LafSettings settings) {
        // Read before any setter runs, since the setters change this same object. The four
        // non-theme values go into a list so that one equals call compares them element by
        // element.
        ThemeType oldTheme = settings.getLookAndFeel();
        List<Object> oldValues = Arrays.asList(settings.isMacosThemes(), settings.isOverrideUiFont(),
                settings.getUiFontFace(), settings.getUiFontSize());
        settings.setLookAndFeel(themeGroup.getSelected());
        settings.setMacosThemes(macosThemesBox.isSelected());
        settings.setOverrideUiFont(overrideFontBox.isSelected());
        // With no face selected, the stored face is left unchanged.
        if (fontFaceCombo.getSelectedItem() != null) {
            settings.setUiFontFace((String)fontFaceCombo.getSelectedItem());
        }
        settings.setUiFontSize((Integer)fontSizeSpinner.getValue());
        List<Object> newValues = Arrays.asList(settings.isMacosThemes(), settings.isOverrideUiFont(),
                settings.getUiFontFace(), settings.getUiFontSize());
        // Example: changing only the size from 12 to 14 makes the lists differ and triggers a
        // refresh, while saving unchanged widgets does nothing. The dark flag comes from whether
        // the resolved theme is DARK.
        if (oldTheme != settings.getLookAndFeel() || !oldValues.equals(newValues)) {
            LookAndFeelManager.refreshTheme(LookAndFeelManager.resolveTheme(settings.getLookAndFeel()) == ThemeType.DARK, settings);
        }
    }
}
