/*
 * Table cell editor for colour values whose dropdown can hold either one plain colour or a pair of
 * light and dark colours. The combo box it creates hosts a chooser panel with a "separate"
 * checkbox and a light/dark radio group above the palette and an apply button below. With separate
 * mode off, a picked colour is committed at once. With it on, picks are stored per mode in an enum
 * map and are only committed as a LightOrDarkColor when Apply is pressed. The radio group decides
 * which map entry a pick goes to and which colour the chooser shows.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseColorComboBox;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.install4j.runtime.beans.LightOrDarkColor;
import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ColorEditorCell extends ColorCellEditor {
    public ColorEditorCell() {
        // Text shown in the cell and parsed from it goes through LightOrDarkColorConverter.
        setConverter(new LightOrDarkColorConverter());
    }

    protected ColorExComboBox createColorComboBox() {
        // Replaces the default combo box so that the popup gets the separate and apply controls.
        return new ColorPopupEditor();
    }

    private static class ColorPopupEditor extends BaseColorComboBox {

        /**
         * Ticked when the value holds separate light and dark colours; it decides whether the
         * radio group is enabled and the apply panel is visible.
         */
        private JCheckBox separateCheckBox;


        /**
         * Selects whether the light or the dark colour is being edited; stays disabled unless
         * separate mode is on.
         */
        private EnumRadioButtonGroup<ColorMode> separateCheckBoxGroup;


        private ColorChooser colorChooser;

        /**
         * Pending colours per mode, committed only by applyChanges; a null DARK entry means no
         * dark colour has been chosen yet.
         */
        private EnumMap<ColorMode,Color> colorMap = new EnumMap<>(ColorMode.class);

        /**
         * Created in createApplyPanel, so it is null until the popup has been built, and enabled
         * only while changes are pending.
         */
        private JButton applyButton;

        @Override
        public void setSelectedItem(Object item, boolean fireItemEvent) throws IllegalArgumentException {
            // Any selection set from outside the popup disables Apply; the null check covers calls
            // made before the popup exists.
            super.setSelectedItem(item, fireItemEvent);
            if (applyButton != null) {
                applyButton.setEnabled(false);
            }
        }

        @Override
        protected boolean equals(Object obj1, Object obj2) {
            // Lets a plain Color match a LightOrDarkColor whose light colour equals it. For
            // example, red matches LightOrDarkColor(red, blue), so the combo box treats them as
            // the same selection. Only this argument order is handled here; every other case falls
            // back to super.
            if (obj1 != null && obj2 != null && obj1.getClass() == Color.class && obj2.getClass() == LightOrDarkColor.class && obj1.equals(((LightOrDarkColor)obj2).getLightColor())) {
                return true;
            }
            return super.equals(obj1, obj2);
        }

        public PopupPanel createPopupComponent() {
            colorChooser = new ColorChooser(getColorMode(), isAllowMoreColors(), isAllowDefaultColor(), getLocale());
            // Colour changes made in the chooser are reported back to this combo box through the
            // "selectedColor" property.
            colorChooser.addPropertyChangeListener("selectedColor", this);
            // Keeps the checkbox and the map in step with each incoming item: a LightOrDarkColor
            // fills both entries, with transparent parts turned into null, while a plain Color
            // fills LIGHT and clears DARK. The radio group is reset to LIGHT every time.
            colorChooser.addItemListener(e -> {
                Object item = e.getItem();
                separateCheckBox.setSelected(item instanceof LightOrDarkColor);
                separateCheckBoxGroup.setSelectedValue(ColorMode.LIGHT);
                if (item instanceof LightOrDarkColor) {
                    LightOrDarkColor lod = (LightOrDarkColor) item;
                    colorMap.put(ColorMode.LIGHT, LightOrDarkColorConverter.nullIfTransparent(lod.getLightColor()));
                    colorMap.put(ColorMode.DARK, LightOrDarkColorConverter.nullIfTransparent(lod.getDarkColor()));
                } else if (item instanceof Color) {
                    colorMap.put(ColorMode.LIGHT, (Color) item);
                    colorMap.put(ColorMode.DARK, null);
                }
                updateVisibility();
            });
            // The panel uses BorderLayout, so the separate controls sit above the palette and the
            // apply panel sits below it.
            colorChooser.add(createSeparatePanel(), BorderLayout.NORTH);
            colorChooser.add(createApplyPanel(), BorderLayout.SOUTH);
            return colorChooser;
        }

        private JPanel createApplyPanel() {
            JPanel applyPanel = new JPanel(new MigLayout("insets 5 3 5 3, hidemode 3, wrap", "[grow]"));
            applyButton = new JButton("Apply Changes");
            applyButton.setEnabled(false);
            applyButton.addActionListener(e -> applyChanges());
            applyPanel.add(applyButton, "alignx 50%");
            return applyPanel;
        }

        private JPanel createSeparatePanel() {
            JPanel separatePanel = new JPanel(new MigLayout("insets 5 3 0 3, hidemode 3, wrap", "[]"));
            separateCheckBox = new JCheckBox("Separate light and dark colors");
            separatePanel.add(separateCheckBox);
            // Unticking commits at once; because the box is now clear, applyStoredColors commits
            // only the LIGHT colour. Ticking seeds LIGHT with the current colour and DARK with
            // null, then enables Apply so that the split can be committed.
            separateCheckBox.addActionListener(e -> {
                updateVisibility();
                if (!separateCheckBox.isSelected()) {
                    applyChanges();
                } else {
                    colorMap.put(ColorMode.LIGHT, colorChooser.getSelectedColor());
                    colorMap.put(ColorMode.DARK, null);
                    applyButton.setEnabled(true);
                }
            });
            separateCheckBoxGroup = new EnumRadioButtonGroup<>(ColorMode.values());
            separateCheckBoxGroup.addItemListener((ItemListener) e -> {
                int stateChange = e.getStateChange();
                // On deselection, the chooser's current colour is saved under the group's selected
                // value before the chooser is told. On selection, the chooser is shown the stored
                // colour for the group's selected value.
                if (stateChange == ItemEvent.DESELECTED) {
                    colorMap.put(separateCheckBoxGroup.getSelectedValue(), colorChooser.getSelectedColor());
                    dispatchItemEvent(e, ItemEvent.DESELECTED);
                } else if (stateChange == ItemEvent.SELECTED) {
                    dispatchItemEvent(e, ItemEvent.SELECTED);
                }
            });
            separateCheckBoxGroup.addToPanel(separatePanel, "split|", "", "");
            // Stays disabled until updateVisibility runs with separate mode on.
            separateCheckBoxGroup.setEnabled(false);
            BorderUtils.configurePanel(separatePanel);
            return separatePanel;
        }

        private void applyChanges() {
            colorChooser.applyStoredColors();
        }

        private void dispatchItemEvent(ItemEvent e, int stateChange) {
            dispatchItemEvent(e.getItemSelectable(), e.getID(), stateChange);
        }

        /**
         * When a mode with no stored colour is deselected, Color.WHITE is sent instead of null.
         * For example, right after ticking separate, DARK is null, so a DESELECTED event for DARK
         * carries white.
         */
        private void dispatchItemEvent(ItemSelectable source, int id, int stateChange) {
            Color color = getCurrentModeColor();
            if (color == null && stateChange == ItemEvent.DESELECTED) {
                color = Color.WHITE;
            }
            // Goes through ColorChooser.itemStateChanged, which reduces a LightOrDarkColor to a
            // single colour before the panel sees it.
            colorChooser.itemStateChanged(new ItemEvent(source, id, color, stateChange));
        }

        private Color getCurrentModeColor() {
            // Returns null when the mode being edited has no colour yet.
            return colorMap.get(separateCheckBoxGroup.getSelectedValue());
        }

        /**
         * The radio group is enabled, and the apply panel (the button's parent) shown, only in
         * separate mode. The enclosing popup is repacked so its size follows the shown or hidden
         * panel; when the chooser is not inside a popup, the container is null and nothing is
         * repacked.
         */
        private void updateVisibility() {
            boolean separate = separateCheckBox.isSelected();
            separateCheckBoxGroup.setEnabled(separate);
            applyButton.getParent().setVisible(separate);
            JidePopup container = (JidePopup)SwingUtilities.getAncestorOfClass(JidePopup.class, colorChooser);
            if (container != null) {
                container.packPopup();
            }
        }

        private class ColorChooser extends ColorChooserPanel {
            public ColorChooser(int mode, boolean allowMoreColors, boolean allowDefaultColor, Locale locale) {
                super(mode, allowMoreColors, allowDefaultColor, locale);
            }

            /**
             * In separate mode a pick is only stored: the old highlight is deselected, the colour
             * is saved under the current mode, the new one is selected and Apply is enabled.
             * Outside separate mode the colour is saved as the current mode's entry and committed
             * through the panel at once. The events use applyButton as their source and 0 as their
             * id.
             */
            @Override
            public void setSelectedColor(Color color) {
                boolean separate = separateCheckBox.isSelected();
                if (separate) {
                    dispatchItemEvent(applyButton, 0, ItemEvent.DESELECTED);
                }
                colorMap.put(separateCheckBoxGroup.getSelectedValue(), color);
                if (!separate) {
                    super.setSelectedColor(color);
                } else {
                    dispatchItemEvent(applyButton, 0, ItemEvent.SELECTED);
                    applyButton.setEnabled(true);
                }
            }

            /**
             * Builds the value to commit: LightOrDarkColor(light, dark) in separate mode,
             * otherwise the light colour alone. For example, LIGHT black with DARK null in
             * separate mode commits LightOrDarkColor(black, null).
             */
            public void applyStoredColors() {
                Color lightColor = colorMap.get(ColorMode.LIGHT);
                Color darkColor = colorMap.get(ColorMode.DARK);
                super.setSelectedColor(separateCheckBox.isSelected() ? new LightOrDarkColor(lightColor, darkColor) : lightColor);
            }

            /**
             * Returns the colour stored for the mode being edited rather than the panel's
             * committed colour; this is the value that is saved on a mode switch and when separate
             * mode is ticked.
             */
            public Color getSelectedColor() {
                return getCurrentModeColor();
            }

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A LightOrDarkColor item is swapped for the current mode's colour, with
                // transparent turned into null, so that the panel receives a single Color.
                if (e.getItem() instanceof LightOrDarkColor) {
                    Color newColor = LightOrDarkColorConverter.nullIfTransparent(separateCheckBoxGroup.getSelectedValue().colorFor((LightOrDarkColor)e.getItem()));
                    super.itemStateChanged(new ItemEvent(e.getItemSelectable(), e.getID(), newColor, e.getStateChange()));
                } else {
                    super.itemStateChanged(e);
                }
            }
        }

    }

    /**
     * Each constant returns its own half of a LightOrDarkColor; toString returns the label.
     */
    private enum ColorMode {
        LIGHT("Light color") {
            @Override
            public Color colorFor(LightOrDarkColor laf) {
                return laf.getLightColor();
            }
        },
        DARK("Dark color") {
            @Override
            public Color colorFor(LightOrDarkColor laf) {
                return laf.getDarkColor();
            }
        };

        private final String label;

        ColorMode(String label) {
            this.label = label;
        }

        public abstract Color colorFor(LightOrDarkColor laf);

        @Override
        public String toString() {
            return label;
        }
    }
}
