// Stands in for com.jidesoft.combobox.ColorExComboBox of the commercial JIDE Grids (not served): an
// ExComboBox for a Color with a ColorChooserPanel as popup and the colour as an icon beside its value.
package com.jidesoft.combobox;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ColorExComboBox extends ExComboBox implements PropertyChangeListener {
    private boolean allowDefaultColor = true;
    private boolean allowMoreColors = true;
    private boolean colorValueVisible = true;
    private int colorMode = ColorChooserPanel.PALETTE_COLOR_40;

    public ColorExComboBox() {
        setType(Color.class);
    }

    public Color getSelectedColor() {
        return getSelectedItem() instanceof Color c ? c : null;
    }

    public void setSelectedColor(Color color) {
        setSelectedItem(color);
    }

    public boolean isAllowDefaultColor() { return allowDefaultColor; }
    public void setAllowDefaultColor(boolean allow) { allowDefaultColor = allow; }
    public boolean isAllowMoreColors() { return allowMoreColors; }
    public void setAllowMoreColors(boolean allow) { allowMoreColors = allow; }
    public int getColorMode() { return colorMode; }
    public void setColorMode(int mode) { colorMode = mode; }
    public boolean isColorValueVisible() { return colorValueVisible; }
    public void setColorValueVisible(boolean visible) { colorValueVisible = visible; repaint(); }

    @Override
    public String itemToText(Object item) {
        return colorValueVisible ? super.itemToText(item) : "";
    }

    /** A small swatch of the colour, shown by the renderer. */
    public Icon getColorIcon(Object value) {
        return value instanceof Color color ? new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x, y, 14, 12);
                g.setColor(Color.GRAY);
                g.drawRect(x, y, 14, 12);
            }

            @Override
            public int getIconWidth() { return 15; }

            @Override
            public int getIconHeight() { return 13; }
        } : null;
    }

    @Override
    public PopupPanel createPopupComponent() {
        ColorChooserPanel panel = new ColorChooserPanel(colorMode, allowMoreColors, allowDefaultColor, getLocale());
        panel.addPropertyChangeListener("selectedColor", this);
        return panel;
    }

    /** Takes the colour the chooser fires as "selectedColor". */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("selectedColor".equals(evt.getPropertyName())) {
            setSelectedItem(evt.getNewValue());
            hidePopup();
        }
    }
}
