/*
 * Enum table cell editor whose dropdown list shows each value's converter text, optionally
 * rewritten by a TextValueMapper, together with an optional icon taken from a map. The combo box
 * is made non-editable and given a styled renderer that builds the text and icon for each list
 * row.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.EnhancedComboBox;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.grid.EnumCellEditor;
import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JList;

public class EnumIconCellEditor extends EnumCellEditor {
    /**
     * Optional: when it is null or empty, no icon is set; when it is non-empty, values missing
     * from it get a blank placeholder icon.
     */
    private Map<Object, Icon> iconMap;
    /**
     * Optional: rewrites the text and, through isPassThrough, tells whether the result is styled
     * markup.
     */
    private TextValueMapper decorator;

    public EnumIconCellEditor(EnumConverter converter) {
        this(converter, null);
    }

    public EnumIconCellEditor(EnumConverter converter, TextValueMapper decorator) {
        this(converter, null, decorator);
    }

    public EnumIconCellEditor(EnumConverter converter, Map<Object, Icon> iconMap, TextValueMapper decorator) {
        super(converter);
        this.iconMap = iconMap;
        this.decorator = decorator;
    }

    @Override
    protected ListExComboBox createListComboBox(ComboBoxModel model, Class c) {
        ListExComboBox comboBox = super.createListComboBox(model, c);
        // Non-editable, so only the listed values can be chosen.
        comboBox.setEditable(false);
        EnhancedComboBox.applyRawRenderer(comboBox, new IconCellRenderer());
        return comboBox;
    }

    private class IconCellRenderer extends StyledListCellRenderer {
        private IconCellRenderer() {
            setOpaque(true);
        }

        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The renderer is reused for every row, so the style ranges left from the previous row
            // are cleared first.
            clearStyleRanges();
            // Text comes from the editor's own converter and converter context.
            String text = EnumIconCellEditor.this.getConverter().toString(value, EnumIconCellEditor.this.getConverterContext());
            boolean htmlText = false;
            if (decorator != null) {
                text = decorator.transform(value, text);
                htmlText = decorator.isPassThrough();
            }
            // Pass-through text is parsed by StyledLabelBuilder; other text, and any null text, is
            // set as plain text.
            if (htmlText && text != null) {
                StyledLabelBuilder.setStyledText(this, text);
            } else {
                setText(text);
            }
            if (iconMap != null && !iconMap.isEmpty()) {
                Icon icon = iconMap.get(value);
                // A value with no entry gets BorderUtils.EMPTY_ICON rather than keeping the icon
                // from the previous row.
                if (icon == null) {
                    icon = BorderUtils.EMPTY_ICON;
                }
                setIcon(icon);
            }
        }
    }

}
