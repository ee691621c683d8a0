package com.install4j.ide.files.components;

import com.welneria.internal.gui.InputDialog;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.ui.MainFrame;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Input dialog for a file path. With a frame set, the field has a variable button that also
 * inserts file paths.
 */
public class PathInputDialog extends InputDialog<PathInputDialog> {
    private MainFrame frame;

    public PathInputDialog(Window owner) {
        super(owner);
    }

    /**
     * Returns this so calls can be chained.
     */
    public PathInputDialog setConfig(MainFrame frame) {
        this.frame = frame;
        return this;
    }

    @Override
    protected JComponent wrapInputField(JTextField inputField) {
        if (frame == null) {
            return inputField;
        }
        inputField.putClientProperty(VariableButtonFactory.SHOW_INSERT_FILE_PATH, Boolean.TRUE);
        return frame.createVariableButton(inputField);
    }
}
