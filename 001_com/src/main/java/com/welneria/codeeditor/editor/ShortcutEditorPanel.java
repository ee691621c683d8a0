/*
 * Adapts the JIDE shortcut editor by supplying its own filter field, command list renderer and
 * shortcut entry field. Most renderer colors are given as UI default keys rather than fixed
 * colors, and the entry field's background, hint and focus state go through FieldDecorator.
 */
package com.welneria.codeeditor.editor;

import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.FieldDecorator;
import com.welneria.internal.gui.FilterField;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.install4j.runtime.beans.LightOrDarkColor;
import com.jidesoft.grid.QuickFilterField;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.shortcut.CommandListCellRenderer;
import com.jidesoft.shortcut.ShortcutEditor;
import com.jidesoft.shortcut.ShortcutField;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ShortcutEditorPanel extends ShortcutEditor {
    public ShortcutEditorPanel(ShortcutSchemaManager shortcutSchemaManager) {
        super(shortcutSchemaManager, true);
    }

    protected QuickFilterField createFilterField() {
        FilterField filter = new FilterField();
        // The filter is set to match from the start of the text.
        filter.setFromStart(true);
        return filter;
    }

    protected ListCellRenderer createListCellRenderer() {
        return new CommandListCellRenderer(this) {
            {
                // This instance initializer replaces the base renderer's color fields. The
                // modified color keeps its existing value for light themes and gets a separate
                // dark variant, while the others are read from list and label UI keys.
                COLOR_MODIFIED = new LightOrDarkColor(COLOR_MODIFIED, ButtonSizes.DARK_MODIFIED_COLOR);
                COLOR_MODIFIED_SELECTED = new LazyUiManagerColor("List.selectionForeground");
                COLOR_DEFAULT = new LazyUiManagerColor("List.foreground");
                COLOR_DEFAULT_SELECTED = new LazyUiManagerColor("List.selectionForeground");
                COLOR_DISABLE = new LazyUiManagerColor("Label.disabledForeground");
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Applied after super, so every cell ends with the no-focus border whether or not
                // it has focus.
                setBorder(UIDefaultsLookup.getBorder("List.cellNoFocusBorder"));
                return this;
            }

        };
    }

    protected ShortcutField createShortcutField() {
        return new ShortcutField() {
            {
                // The hint text comes from the base field's _hintLabel.
                FieldDecorator.installHint(this, _hintLabel);
            }

            @Override
            protected void paintComponent(Graphics g) {
                // FieldDecorator paints the background first, and the normal painting is drawn
                // over it.
                FieldDecorator.paintBackground(g, this);
                super.paintComponent(g);
            }

            @Override
            public boolean hasFocus() {
                return FieldDecorator.hasFocus(this);
            }
        };
    }
}
