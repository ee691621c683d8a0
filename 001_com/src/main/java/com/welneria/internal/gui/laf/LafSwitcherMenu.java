/*
 * Adds a Theme menu to the given menu bar, with one radio item per ThemeType value in declaration
 * order. Choosing an item stores that theme in the settings and refreshes the look and feel. When
 * the frame is activated, the item for the stored theme is selected and the menu is enabled;
 * deactivation disables the menu.
 */
package com.welneria.internal.gui.laf;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu of the menu bar that switches the theme at once. The selection follows the settings
 * whenever the frame is activated.
 */
public class LafSwitcherMenu {
    private final LafSettings settings;
    private final JMenu menu = new JMenu("Theme");
    private final JRadioButtonMenuItem[] items;

    public LafSwitcherMenu(LafSettings settings, JMenuBar menuBar) {
        this.settings = settings;
        ThemeType[] themes = ThemeType.values();
        // Items are indexed by ordinal, which onFrameActivated relies on to find the stored
        // theme's item.
        items = new JRadioButtonMenuItem[themes.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < themes.length; i++) {
            ThemeType theme = themes[i];
            items[i] = new JRadioButtonMenuItem(theme.toString());
            items[i].addActionListener(e -> {
                settings.setLookAndFeel(theme);
                // The dark flag is true only when resolveTheme returns DARK for the chosen theme.
                LookAndFeelManager.refreshTheme(LookAndFeelManager.resolveTheme(theme) == ThemeType.DARK, settings);
            });
            group.add(items[i]);
            menu.add(items[i]);
        }
        menuBar.add(menu);
        // Selects the stored theme right away, so the menu is correct before the frame is first
        // activated.
        onFrameActivated();
    }

    public void onFrameActivated() {
        items[settings.getLookAndFeel().ordinal()].setSelected(true);
        menu.setEnabled(true);
    }

    public void onFrameDeactivated() {
        menu.setEnabled(false);
    }
}
