package com.welneria.internal.license;

import java.awt.Window;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The content of a key entry window: name, company and key fields with OK and Cancel. OK hands
 * the entered values to the key dialog, which checks them and closes the window when the key is
 * accepted.
 */
public class KeyEntryController extends JPanel {
    private final LicenseKeyDialog keyDialog;
    private final JTextField nameField = new JTextField(30);
    private final JTextField companyField = new JTextField(30);
    private final KeyField keyField = new KeyField();
    private final JButton submitButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");

    /**
     * The key field; adjustFocus puts the caret there with the text selected.
     */
    public static class KeyField extends JTextField {
        KeyField() {
            super(30);
        }

        public void adjustFocus() {
            requestFocusInWindow();
            selectAll();
        }
    }

    public KeyEntryController(LicenseKeyDialog keyDialog, LicenseSettings current) {
        super(new MigLayout("wrap 2", "[][grow,fill]"));
        this.keyDialog = keyDialog;
        nameField.setText(current.getName());
        companyField.setText(current.getCompany());
        keyField.setText(current.getLicenseKey());
        add(new JLabel(LicenseMessages.getMessageOrDefault("license.name.label", "Name:")));
        add(nameField);
        add(new JLabel(LicenseMessages.getMessageOrDefault("license.company.label", "Company:")));
        add(companyField);
        add(new JLabel(LicenseMessages.getMessageOrDefault("license.key.label", "License key:")));
        add(keyField);
        add(submitButton, "skip, split 2, tag ok, growx 0");
        add(cancelButton, "tag cancel, growx 0");
        submitButton.addActionListener(e -> submit());
        cancelButton.addActionListener(e -> cancel());
    }

    public KeyField getKeyField() {
        return keyField;
    }

    public JButton getSubmitButton() {
        return submitButton;
    }

    private void submit() {
        if (keyDialog.accept(nameField.getText().trim(), companyField.getText().trim(), keyField.getText().trim())) {
            close();
        }
    }

    public void cancel() {
        close();
    }

    private void close() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }
}
