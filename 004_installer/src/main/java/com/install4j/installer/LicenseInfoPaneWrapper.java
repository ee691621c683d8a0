/*
 * Builds a license-entry pane for the installer and checks it. The constructor sets two system
 * properties and passes the config file to Install4JApplication.b before creating the pane.
 * validate() then runs the pane's validate-and-save, calls d.g(), and saves the global settings.
 */
package com.install4j.installer;

import com.welneria.internal.g.d;
import com.install4j.Install4JApplication;
import com.install4j.api.UiUtil;
import com.install4j.config.b.s;
import com.install4j.config.GlobalSettings;

import java.io.File;

import javax.swing.JComponent;

public class LicenseInfoPaneWrapper {
    private s licenseInfoPane;

    public LicenseInfoPaneWrapper(File configFile) {
        System.setProperty("ejt.autoEvalShow", "true");
        System.setProperty("install4j.installer", "true");
        Install4JApplication.b(configFile);
        licenseInfoPane = new s(UiUtil.getParentWindow()) {
            protected boolean isRemoteCheckoutVisible() {
                return false;
            }
        };
    }

    public JComponent getLicenseInfoPane() {
        return licenseInfoPane;
    }

    public boolean validate() {
        boolean validateAndSave = licenseInfoPane.validateAndSave();
        d.g();
        try {
            // Any exception from this save is swallowed, so a failed settings save never changes
            // the returned result.
            GlobalSettings.getInstance().save();
        } catch (Exception e) {
            // do nothing
        }
        // The result comes only from the pane's own validateAndSave call.
        return validateAndSave;
    }
}
