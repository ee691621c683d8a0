/*
 * List panel for the chooser dialog that adds a name field shown only in SAVE mode and forwards
 * texts, icons and actions to the owning ChooserDialog. Selecting one item copies its name into
 * the field, while focusing the field clears the selection, so the dialog ends up reading either
 * the selected item or the typed name. Both list selection and typing in the field call back to
 * the dialog's updateOkButton, and renames lock the dialog through modified.
 */
package com.welneria.internal.chooser;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.selector2.ListSelector;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ChooserPanel<T extends Named> extends ListSelector<T> {

    private JLabel nameLabel;

    private JTextField nameField;

    // ==============================================================
    // Construction
    // ==============================================================

    public ChooserPanel(ChooserDialog dialog) {
        super(dialog);
    }

    // ==============================================================
    // Overrides
    // ==============================================================

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        return new ChooserCellRenderer(getDialog());
    }

    @Override
    @NotNull
    protected String getEditActionName() {
        return Messages2.getString("rename.action");
    }

    @Override
    @NotNull
    protected String getEditActionDescription() {
        return getDialog().getEditDescription();
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The field is created here because setupEventHandlers and setupComponent both reference
        // it.
        nameField = new JTextField();
        nameField.setName("name");
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);

        int[] indexes = getSelectedIndices();
        // Only a single selection fills the name field; with none or several selected, the typed
        // text is left as it is.
        if (indexes.length == 1) {
            nameField.setText(getElementsInternal().get(indexes[0]).getName());
        }

        // OK is refreshed on every selection change since OPEN mode depends on having a selection.
        getDialog().updateOkButton();
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // Key events fire before the text field's content changes, so the OK update is deferred
        // until the new text is in place.
        nameField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                scheduleOkUpdate();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                scheduleOkUpdate();
            }
        });

        nameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Clearing the selection here makes buildResult fall back to findByName for the
                // typed text.
                setSelectedElement(null);
            }
        });
    }

    private void scheduleOkUpdate() {
        SwingUtilities.invokeLater(() -> getDialog().updateOkButton());
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();

        nameLabel = new JLabel(Messages2.getString("save.as.label") + " ");
        // Label and field share a new row; updateVisibility hides both outside SAVE mode.
        add(nameLabel, "newline, split 2, gaptop 3, hidemode 2");
        add(nameField, "gaptop 3, hidemode 2, grow");
    }

    @Override
    protected boolean isAddSupported() {
        // Adding is off here while the edit action, labelled as rename, stays on.
        return false;
    }

    @Override
    protected boolean isEditSupported() {
        return true;
    }

    @Override
    public String getItemName(boolean pluralize) {
        return getDialog().getItemName(pluralize);
    }

    @Override
    @NotNull
    @Nls
    protected String getAddActionDescription() {
        return getDialog().getAddDescription();
    }

    @Override
    @Nls
    @NotNull
    protected String getAddActionName() {
        return getDialog().getAddText();
    }

    @Override
    @Nls
    @NotNull
    protected String getDeleteMessage(int count) {
        return getDialog().getDeleteMessage(count);
    }

    @Override
    protected void doubleClick() {
        // Double-clicking a row acts like pressing OK, including the SAVE overwrite check.
        getDialog().doOk();
    }

    @Override
    protected void doEdit() {
        Named named = (Named)getSelectedObject();
        // Renaming needs a selected item; with none, nothing happens.
        if (named == null) {
            return;
        }

        // The prompt is prefilled with the current name; showInputDialog returns null when the
        // user cancels, leaving the name unchanged.
        String newName = (String)JOptionPane.showInputDialog(
                getDialog(),
                getDialog().getEditPrompt()
                        + "                                           ",
                getDialog().getEditTitle(),
                JOptionPane.PLAIN_MESSAGE, Icons.EDIT, null, named.getName());
        if (newName != null) {
            named.setName(newName);
            // Passes the renamed row's position in the list to indexChanged.
            indexChanged(getElementsInternal().indexOf(named));
        }

        // Runs even when the rename was cancelled.
        modified();
    }

    @Override
    public void modified() {
        // Any edit locks the dialog; initialize calls unlock on the next choose.
        getDialog().lock();
    }

    protected ChooserDialog getDialog() {
        // Assumes the parent component is the ChooserDialog given to the constructor.
        return (ChooserDialog)getParentComponent();
    }

    public void updateVisibility() {
        boolean show = getDialog().getMode() == ChooserAction.SAVE;
        nameField.setVisible(show);
        nameLabel.setVisible(show);
    }

    @Override
    public void updateFocus() {
        // SHOW leaves focus alone, OPEN uses the list's default focus, and SAVE puts the cursor in
        // the name field.
        switch(getDialog().getMode()) {
            case SHOW:
                break;
            case OPEN:
                super.updateFocus();
                break;
            case SAVE:
                nameField.requestFocus();
                break;
        }
    }

    public String getNameText() {
        // Trimmed, so "  Report " matches an item named "Report".
        return nameField.getText().trim();
    }

    /**
     * Exact, case-sensitive comparison of the trimmed name against every item; doOk uses it to
     * decide whether to ask before overwriting.
     */
    public boolean hasDuplicateName() {
        String name = getNameText();
        for(T named : getElementsInternal()) {
            if (name.equals(named.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first item whose name equals the argument, or null; buildResult uses it when no
     * row is selected.
     */
    public T findByName(String name) {
        for(T t: getElementsInternal()) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

}
