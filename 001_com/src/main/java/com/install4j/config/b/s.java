/*
 * Builds a form of three text fields, filled from the license info held by the global settings,
 * with labels taken from the license messages or English fallbacks. validateAndSave trims the
 * entered key and tries it on the shared license info. When the validation status is below -1, it
 * restores the previous key and warns the user through a dialog on the owner window. On success it
 * stores the status and the trimmed name and company, marks the info modified and saves the global
 * settings, returning false if saving throws.
 */
package com.install4j.config.b;

import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.license.LicenseErrors;
import com.welneria.internal.license.LicenseMessages;
import com.install4j.config.GlobalSettings;

import java.awt.Window;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jdom2.JDOMException;

/**
 * The licence pane of an installer: name, company and licence key. validateAndSave checks the key
 * as the licence dialog does and keeps the entries only when the key is accepted.
 */
public class s extends JPanel {
    private final Window owner;
    private final JTextField nameField = new JTextField(30);
    private final JTextField companyField = new JTextField(30);
    private final JTextField keyField = new JTextField(30);

    public s(Window owner) {
        // Two columns, label then field, with the field column growing to fill the width; "wrap 2"
        // starts a new row after every second component.
        super(new MigLayout("wrap 2", "[][grow,fill]"));
        this.owner = owner;
        BaseLicenseInfo licenseInfo = getLicenseInfo();
        nameField.setText(licenseInfo.getName());
        companyField.setText(licenseInfo.getCompany());
        keyField.setText(licenseInfo.getLicenseKey());
        add(new JLabel(LicenseMessages.getMessageOrDefault("license.name.label", "Name:")));
        add(nameField);
        add(new JLabel(LicenseMessages.getMessageOrDefault("license.company.label", "Company:")));
        add(companyField);
        add(new JLabel(LicenseMessages.getMessageOrDefault("license.key.label", "License key:")));
        add(keyField);
    }

    protected boolean isRemoteCheckoutVisible() {
        return false;
    }

    public boolean validateAndSave() {
        BaseLicenseInfo licenseInfo = getLicenseInfo();
        String key = keyField.getText().trim();
        // An empty or blank key fails before the license info is touched.
        if (key.isEmpty()) {
            showMessage(LicenseErrors.getDefaultMessage());
            return false;
        }
        String oldKey = licenseInfo.getLicenseKey();
        licenseInfo.setLicenseKey(key);
        int status = licenseInfo.validate(this, null, false);
        if (status < -1) {
            // A rejected key is put back so the shared license info keeps the old key. Status -8
            // gets its own expiry message, and every other rejection gets the default error.
            licenseInfo.setLicenseKey(oldKey);
            if (status == -8) {
                showMessage("The license key you entered has already expired.");
            } else {
                showMessage(LicenseErrors.getDefaultMessage());
            }
            return false;
        }
        licenseInfo.setStatus(status);
        licenseInfo.setName(nameField.getText().trim());
        licenseInfo.setCompany(companyField.getText().trim());
        licenseInfo.markModified();
        try {
            GlobalSettings.getInstance().save();
        } catch (IOException | JDOMException e) {
            showMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private BaseLicenseInfo getLicenseInfo() {
        return GlobalSettings.getInstance().getLicenseInfo();
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(owner, message, null, JOptionPane.WARNING_MESSAGE);
    }
}
