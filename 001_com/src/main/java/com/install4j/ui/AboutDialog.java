/*
 * About dialog that fills the inherited layout with a title, product and license links, a size-64
 * logo loaded once for the class, and a version line. The edition in that line depends on the
 * global custom widgets setting: Multi-Platform Edition when it is enabled, otherwise Windows
 * Edition, followed by version and build number. The license panel is built on the dialog's
 * content pane.
 */
package com.install4j.ui;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.license.LicensePanel;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.GlobalSettings;
import com.install4j.config.settings.EditionLicenseDialog;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class AboutDialog extends com.welneria.internal.license.AboutDialog {
    private static final Icon LOGO = Dialogs.loadIcon("install4j.svg", 64);

    public AboutDialog(BaseFrame parent) {
        super(parent);
    }

    @Override
    protected String getTitleText() {
        return "About install4j";
    }

    @Override
    protected URL getProductUrl() {
        return Install4JApplication.HOME_URL;
    }

    @Override
    protected URL getLicenseUrl() {
        return Install4JApplication.INSTALL4J_URL;
    }

    @Override
    protected Icon getLogo() {
        return LOGO;
    }

    @Override
    protected String getAboutText() {
        return "install4j" + (GlobalSettings.getInstance().isCustomWidgetsEnabled() ? " Multi-Platform Edition " : " Windows Edition ") + Install4JApplication.VERSION_STRING + " (build " + Install4JApplication.BUILD_NUMBER + ")";
    }

    @Override
    @NotNull
    protected LicensePanel createLicensePanel() {
        return new EditionLicenseDialog((JComponent) getContentPane());
    }
}
