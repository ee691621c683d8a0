/*
 * Base for the light and dark theme text rows, whose default value is picked from a
 * ThemeChooserDialog filtered by the subclass's isDarkTheme. The dialog is created lazily, once
 * per field, and then reused. The value taken is the chosen item's resource name, not a class
 * name.
 */
package com.install4j.ui.views.dialog.laf;

import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.ValueGetter;
import com.melmedor.undo.ValueSetter;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.TextInputRow;

import org.jetbrains.annotations.NotNull;

public abstract class ThemeField extends TextInputRow {
    private ThemeChooserDialog chooser;

    public ThemeField(MainFrame installerContext, View2 owner, String buttonText, String fieldName, @NotNull ValueGetter<String> getter, @NotNull ValueSetter<String> setter) {
        super(installerContext, owner, buttonText, fieldName, getter, setter);
    }

    @Override
    protected String computeDefault() {
        if (chooser == null) {
            chooser = new ThemeChooserDialog(getOwner(), isDarkTheme(), BaseFrame.getActiveWindow());
        }
        ClassItem selected = chooser.showIfPending();
        // Null when no item is returned, so no default is produced.
        return selected != null ? selected.getName() : null;
    }

    protected abstract boolean isDarkTheme();

    @Override
    protected @NotNull String getLabel() {
        return "Please choose a theme.";
    }
}
