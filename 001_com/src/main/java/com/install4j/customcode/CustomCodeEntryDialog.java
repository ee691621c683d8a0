/*
 * Dialog in which the user picks the kind of custom code entry to define. It offers every
 * EntryType constant as a choice and fixes the title, width and help id, with the custom code
 * panel's frame as owner.
 */
package com.install4j.customcode;

import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.install4j.ui.config.panels.CustomCodePanel;

import java.util.Arrays;
import java.util.List;

public class CustomCodeEntryDialog extends EntryTypeDialog {

    private static final String HELP_ID = "install4j.steps.installer.dialogs.customCodeEntry";
    private static final int FRAME_WIDTH = 550;

    public CustomCodeEntryDialog(CustomCodePanel customCodePanel) {
        super(customCodePanel.getFrame(), customCodePanel, customCodePanel.getFrame());
        initialize();
    }

    @Override
    protected List<? extends EntryAction> getEntryTypes() {
        // Choices appear in enum declaration order: class file, directory, scan directory,
        // archive, resource file.
        return Arrays.asList(EntryType.values());
    }

    @Override
    protected String getTitleText() {
        return "Define Custom Code Entry";
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }
}
