/*
 * Class list dialog that puts an "Insert after selection" checkbox in the hint area. Callers read
 * the box's state through showIfPending.
 */
package com.install4j.customcode;

import com.welneria.internal.classtree.ClassConstraint;
import com.install4j.ui.MainFrame;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class InsertAfterSelectionDialog extends ClassListDialog {

    private JCheckBox insertAfterBox;

    public InsertAfterSelectionDialog(Window owner, MainFrame project, List<? extends ClassConstraint> entries) {
        super(owner, project, entries);
    }

    public boolean showIfPending() {
        // Reads the checkbox directly, so it is valid only after setupControls has created the
        // box.
        return insertAfterBox.isSelected();
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // addHint places this field in the panel, so it must be set here before the hint area is
        // built.
        this.insertAfterBox = new JCheckBox("Insert after selection");
    }

    @Override
    protected void addHint(JPanel panel) {
        panel.add(insertAfterBox);
    }

}
