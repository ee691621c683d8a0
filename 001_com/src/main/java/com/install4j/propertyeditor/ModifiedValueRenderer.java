/*
 * Draws the value cells of the property table. An editable property that supports defaults and no
 * longer holds its default value gets a small marker icon at the left edge. Plain property rows
 * get an empty row icon, while category and subcategory rows get null.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.properties.BasePropertyCellRenderer;
import com.welneria.internal.gui.properties.SubCategoryProperty;
import com.install4j.beans.propertypanel.DefaultableValue;
import com.jidesoft.grid.Property;
import com.jidesoft.icons.IconsFactory;

import java.awt.Graphics;

import javax.swing.Icon;

public class ModifiedValueRenderer extends BasePropertyCellRenderer {

    private static Icon modifiedIcon = Icons.getIcon("modified.svg", 8);

    @Override
    protected void paintDecoration(Graphics g, int iOffsetY) {
        super.paintDecoration(g, iOffsetY);
        Property property = getCurrentProperty();
        if (property.isEditable() && (property instanceof DefaultableValue)) {
            DefaultableValue defaultableValue = (DefaultableValue) property;
            if (!defaultableValue.hasDefaultValue()) {
                // The x position centres the icon in a 16 pixel slot, and the y position lifts it
                // one and a half icon heights above the offset. For an 8 pixel icon, that is x = 4
                // and y = iOffsetY - 12.
                modifiedIcon.paintIcon(this, g, (16 - modifiedIcon.getIconHeight()) / 2, iOffsetY - modifiedIcon.getIconHeight() / 2 - modifiedIcon.getIconHeight());
            }
        }
    }

    @Override
    protected Icon getRowIcon() {
        Property property = getCurrentProperty();
        // A plain row gets an empty icon, so it keeps an icon slot with nothing drawn in it.
        if (!(property.isCategoryRow()) && !(property instanceof SubCategoryProperty)) {
            return IconsFactory.EMPTY_ICON;
        } else {
            return null;
        }
    }
}
