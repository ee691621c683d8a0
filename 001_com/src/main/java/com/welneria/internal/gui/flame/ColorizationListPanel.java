/*
 * The list editor for colorizations shown inside ColorizationsDialog. Add and edit both open one
 * ColorizationEditDialog, created on first use and kept for later calls. A non-null result is
 * appended and selected, or replaces the selected entry, and then modified() calls the owning
 * dialog's lock. Each row shows a color icon and the colorization's styled description.
 */
package com.welneria.internal.gui.flame;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ColorIcon;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.selector2.ListSelector;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;

import javax.swing.JList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ColorizationListPanel extends ListSelector<Colorization> {

    private ColorizationEditDialog editDialog;

    public ColorizationListPanel(ColorizationsDialog dialog) {
        super(dialog);
    }

    /**
     * The parent component is the dialog passed to the constructor, which makes this cast hold.
     */
    protected ColorizationsDialog getDialog() {
        return (ColorizationsDialog) getParentComponent();
    }

    @Override
    public void modified() {
        getDialog().lock();
    }

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        return new ColorizationCellRenderer();
    }

    @Override
    @NotNull
    @Nls
    protected String getAddActionName() {
        return Messages2.getString("add.colorization.action");
    }

    @Override
    @NotNull
    @Nls
    protected String getAddActionDescription() {
        return Messages2.getString("add.colorization.description");
    }

    @Override
    @NotNull
    @Nls
    protected String getDeleteMessage(int count) {
        return Messages2.getString("delete.colorizations.alert", count);
    }

    @Override
    @NotNull
    @Nls
    protected String getEditActionDescription() {
        return Messages2.getString("edit.colorization.description");
    }

    @Override
    protected void doAdd() {
        // Passing a null color keeps the edit dialog's current color, which is blue on first use.
        Colorization colorization = getEditDialog().showAddDialog("", null);
        if (colorization != null) {
            // The new element is selected so that it is visible and ready for editing.
            addElement(colorization);
            setSelectedElement(colorization);
            modified();
        }
    }

    @Override
    protected boolean isEditSupported() {
        return true;
    }

    @Override
    protected void doEdit() {
        // Nothing happens when getSingleSelectedElement returns null.
        Colorization selectedElement = getSingleSelectedElement();
        if (selectedElement != null) {
            Colorization colorization = getEditDialog().showEditDialog(selectedElement);
            if (colorization != null) {
                // The edited entry is replaced in place with the returned instance, at the first
                // selected index.
                setElementAt(colorization, getSelectedIndices()[0]);
                modified();
            }
        }
    }

    /**
     * Created once and parented to the main window. Reusing it carries control state from one add
     * or edit to the next.
     */
    private ColorizationEditDialog getEditDialog() {
        if (editDialog == null) {
            editDialog = new ColorizationEditDialog(BaseFrame.getMainWindow());
        }
        return editDialog;
    }

    private static class ColorizationCellRenderer extends QuickSearchListCellRenderer {

        /**
         * One icon is shared by all rows and is recolored before each row is painted.
         */
        private ColorIcon colorIcon = new ColorIcon(Color.BLACK);

        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The renderer is reused for every row, so style ranges left from the previous row are
            // cleared first.
            clearStyleRanges();
            Colorization colorization = (Colorization)value;
            colorIcon.setColor(colorization.getColor());
            StyledLabelBuilder.setStyledText(this, colorization.getDescription());
            setIcon(colorIcon);
        }
    }

}
