/*
 * Shows the system messages in a 600 by 400 dialog where only one entry can be picked, and draws
 * each key=value line with KeyValueListRenderer.
 */
package com.install4j.ui.code.properties;

import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.ListSupport;
import com.welneria.internal.gui.SelectionDialog;

public class MessagePickerDialog extends SelectionDialog<String> {
    private static final int WIDTH = 600;
    private static final int HEIGHT = 400;

    public MessagePickerDialog(BaseDialog parent) {
        super(parent, null, "Select System Message To Override", "System messages:", WIDTH, HEIGHT);
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // Runs after super.setupControls(), because the list has to exist before its renderer is
        // replaced.
        ListSupport.setRenderer(getList(), new KeyValueListRenderer());
    }

    @Override
    protected boolean isMultipleSelectionAllowed() {
        return false;
    }
}
