/*
 * The first step of the entry wizard, where the user picks an EntryType with radio buttons. The
 * entryType field mirrors the radio selection, and other code reads it through getEntryType.
 * onRefresh derives it from the edited entry's class, and user clicks go through changeEntryType.
 * Switching type on an existing entry is confirmed first and then resets the editor, while for a
 * new entry the switch happens at once.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.Dialogs;
import com.install4j.config.files.FileEntry;
import com.install4j.designer.tree.EntryType;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DistributionEntryTypeStep extends FileEntryHandler {

    private static final String CLASS_NAME = DistributionEntryTypeStep.class.getName();

    private EnumRadioButtonGroup<EntryType> typeChooser;

    /**
     * DIRECTORY is the starting value and also the fallback when no entry is being edited.
     */
    private EntryType entryType = EntryType.DIRECTORY;

    public DistributionEntryTypeStep(FilesPanel editor) {
        super(editor, CLASS_NAME);
        initialize();
    }

    @Override
    public boolean canAdvance() {
        return true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        final FileEntry entry = getEditor().getEntry();
        entryType = (entry == null) ? EntryType.DIRECTORY : EntryType.fromEntryClass(entry.getClass());
        typeChooser.setSelectedValue(entryType);
    }

    public EntryType getEntryType() {
        return entryType;
    }

    /**
     * Preselects a type, e.g. for a new entry added with a type-specific action.
     */
    public void setEntryType(EntryType type) {
        entryType = type;
        // Because entryType is set first, an action event fired by this selection change would
        // reach changeEntryType with an equal type and return early.
        typeChooser.setSelectedValue(type);
    }

    @Override
    public void updateState() {
        // Finish is enabled only when editing an existing entry.
        okButton.setEnabled(!getEditor().isNewEntry());
        super.updateState();
    }

    /**
     * @return The title of this step.
     */
    @Override
    protected String getTitle() {
        return "Select type of entry";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        typeChooser = new EnumRadioButtonGroup<>(EntryType.values());
        // Back is hidden because this step is the first one.
        backButton.setVisible(false);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The cast fixes the lambda's target type to ActionListener.
        typeChooser.addActionListener((ActionListener) (e) -> changeEntryType(typeChooser.getSelectedValue()));
    }

    /**
     * @return The content component of this step.
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

        panel.add(new MultiLineLabel("You can add single files or directories to the distribution tree. Please select the desired type of the entry:"), "growx, wrap unrel");

        for (EntryType type : EntryType.values()) {
            panel.add(typeChooser.getButton(type), "newline unrel");
            // Each type's description sits on its own row, indented by indentGap under its radio
            // button.
            panel.add(new MultiLineLabel(type.getDescription()), "growx, gapleft " + indentGap);
        }

        return panel;
    }

    private void changeEntryType(EntryType newType) {
        if (newType == entryType) {
            // Re-selecting the current type needs no action.
            return;
        }
        // A new entry has no later data to lose, so the type is switched without asking.
        if (getEditor().isNewEntry()) {
            entryType = newType;
            return;
        }
        // On an existing entry, Yes stores the type and resets the editor's later steps. No puts
        // the radio back to the old type; if that fires an event, it returns early at the equality
        // check above.
        if (Dialogs.showEnumDialog(getDialogParent(), "Confirm reset", "Changing the type will delete all information in the following steps. Continue?", Answer.YES, Answer.NO, 3).isYes()) {
            entryType = newType;
            getEditor().reset();
        } else {
            typeChooser.setSelectedValue(entryType);
        }
    }

}
