/*
 * Dialog with two grouped radio buttons asking where a file comes from; getSelectedMode reports
 * the choice. The buttons are created in setupControls and placed in createCenterPanel, so the
 * panel relies on setupControls having run first.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;

import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Asks whether a file is chosen from the distribution tree or from the file system.
 */
public class FileModeDialog extends BaseDialog2 {

    private JRadioButton internalButton;
    private JRadioButton externalButton;

    public FileModeDialog(Window owner) {
        super(owner);
        initDialog();
    }

    /**
     * INTERNAL for a file in the distribution tree, EXTERNAL for a file on this computer.
     */
    public FileStorageMode getSelectedMode() {
        // There are only two buttons in one group, so anything but the internal button means
        // EXTERNAL; INTERNAL_OR_EXTERNAL is never returned.
        return internalButton.isSelected() ? FileStorageMode.INTERNAL : FileStorageMode.EXTERNAL;
    }

    @Override
    protected String getTitleText() {
        return "Choose File Source";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // Internal is preselected, so EXTERNAL is only returned after the user picks the second
        // button.
        internalButton = new JRadioButton("A file in the distribution tree", true);
        externalButton = new JRadioButton("A file on this computer that is not part of the distribution tree");
        // The group makes the two buttons exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(internalButton);
        group.add(externalButton);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(new JLabel("Where is the file located?"));
        // The indent sets the options off beneath the question.
        panel.add(internalButton, "gapleft indent");
        panel.add(externalButton, "gapleft indent");
        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return 480;
    }

    @Override
    protected int getFrameHeight() {
        return 200;
    }
}
