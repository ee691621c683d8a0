// Stands in for com.jidesoft.combobox.ColorChooserPanel of the commercial JIDE Grids (not served): a palette
// of colour swatches, optionally with "Default" (no colour) and "More Colors..." (Swing's JColorChooser).
package com.jidesoft.combobox;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ButtonGroup;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

public class ColorChooserPanel extends PopupPanel implements ItemListener {
    public static final int PALETTE_COLOR_15 = 0;
    public static final int PALETTE_COLOR_40 = 1;

    private static final Color[] PALETTE = {
            Color.BLACK, new Color(0x993300), new Color(0x333300), new Color(0x003300), new Color(0x003366), new Color(0x000080), new Color(0x333399), new Color(0x333333),
            new Color(0x800000), new Color(0xFF6600), new Color(0x808000), new Color(0x008000), new Color(0x008080), new Color(0x0000FF), new Color(0x666699), new Color(0x808080),
            new Color(0xFF0000), new Color(0xFF9900), new Color(0x99CC00), new Color(0x339966), new Color(0x33CCCC), new Color(0x3366FF), new Color(0x800080), new Color(0x969696),
            new Color(0xFF00FF), new Color(0xFFCC00), new Color(0xFFFF00), new Color(0x00FF00), new Color(0x00FFFF), new Color(0x00CCFF), new Color(0x993366), new Color(0xC0C0C0),
            new Color(0xFF99CC), new Color(0xFFCC99), new Color(0xFFFF99), new Color(0xCCFFCC), new Color(0xCCFFFF), new Color(0x99CCFF), new Color(0xCC99FF), Color.WHITE};

    private final ButtonGroup group = new ButtonGroup();
    private final JPanel swatches = new JPanel(new GridLayout(0, 8, 2, 2));

    public ColorChooserPanel() {
        this(PALETTE_COLOR_40, true, true, Locale.getDefault());
    }

    /**
     * The locale argument is ignored here, so the "Default" and "More Colors..." labels are always
     * English. JIDE's panel takes the locale to pick its localized texts.
     */
    public ColorChooserPanel(int paletteMode, boolean allowMoreColors, boolean allowDefaultColor, Locale locale) {
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        int count = paletteMode == PALETTE_COLOR_15 ? 16 : PALETTE.length;
        for (int i = 0; i < count; i++) {
            Color color = PALETTE[i];
            JToggleButton swatch = new JToggleButton() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    g.setColor(color);
                    g.fillRect(3, 3, getWidth() - 6, getHeight() - 6);
                }
            };
            swatch.setPreferredSize(new Dimension(18, 18));
            swatch.setToolTipText(String.format("#%06X", color.getRGB() & 0xFFFFFF));
            swatch.putClientProperty("color", color);
            swatch.addActionListener(e -> setSelectedColor(color));
            group.add(swatch);
            swatches.add(swatch);
        }
        add(swatches, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
        if (allowDefaultColor) {
            JButton none = new JButton("Default");
            none.addActionListener(e -> setSelectedColor(null));
            buttons.add(none);
        }
        if (allowMoreColors) {
            JButton more = new JButton("More Colors...");
            more.addActionListener(e -> {
                Color chosen = JColorChooser.showDialog(this, "Choose Color", getSelectedColor());
                if (chosen != null) {
                    setSelectedColor(chosen);
                }
            });
            buttons.add(more);
        }
        if (buttons.getComponentCount() > 0) {
            add(buttons, BorderLayout.SOUTH);
        }
        addItemListener(this);
    }

    public Color getSelectedColor() {
        return getSelectedObject() instanceof Color c ? c : null;
    }

    /** Chooses a colour: fires "selectedColor" and an item event. */
    public void setSelectedColor(Color color) {
        Color old = getSelectedColor();
        setSelectedObject(color);
        firePropertyChange("selectedColor", old, color);
    }

    /** Marks the swatch of the chosen colour. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        group.clearSelection();
        for (java.awt.Component c : swatches.getComponents()) {
            if (c instanceof JToggleButton b && b.getClientProperty("color").equals(e.getItem())) {
                b.setSelected(true);
            }
        }
    }
}
