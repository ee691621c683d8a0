/*
 * Hosts an IconEditor as the center of a property edit dialog for a ScreensAndActionsStep.
 * setupControls creates the editor, and setValue, OK and Cancel all use it, so setupControls must
 * run before any of them. setValue also reloads the editor and clears its modified flag.
 */
package com.install4j.ui.icon;

import com.install4j.Dialogs;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.propertyeditor.AbstractPropertyEditDialog;

import javax.swing.JComponent;

public class IconEditDialog extends AbstractPropertyEditDialog {
    private IconEditor iconEditor;

    public IconEditDialog(ScreensAndActionsStep step) {
        super(step.getParentWindow(), step);
    }

    @Override
    protected String getTitleText() {
        return "Edit Icon";
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        // Relies on the dialog target being a ScreensAndActionsStep.
        iconEditor = new IconEditor((ScreensAndActionsStep) getTarget());
    }

    public IconEditor getIconEditor() {
        return iconEditor;
    }

    @Override
    protected JComponent createCenterPanel() {
        return iconEditor;
    }

    @Override
    protected int getFrameWidth() {
        return 600;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected String getDialogKey() {
        return null;
    }

    @Override
    public void setValue(Object o) {
        super.setValue(o);
        iconEditor.updateFromSettings();
    }

    @Override
    protected void doOk() {
        // Returning early leaves the dialog open so the input can be corrected.
        if (!iconEditor.isInputValid()) {
            return;
        }

        super.doOk();
    }

    @Override
    protected void doCancel() {
        // Only unsaved edits cause a prompt, and declining to discard keeps the dialog open.
        if (iconEditor.isModified() && !Dialogs.confirmDiscard()) {
            return;
        }

        super.doCancel();
    }

}
