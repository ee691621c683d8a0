package com.welneria.internal.license;

import java.awt.Image;
import java.awt.Window;
import java.util.List;
import javax.swing.JPanel;

/**
 * Opens the product's key dialog (createDialog) and saves the settings once a key was accepted.
 * It is a component so that the key dialog can be placed relative to it.
 */
public abstract class LicenseHandler extends JPanel implements LicenseDialog {
    private LicenseKeyDialog dialog;

    protected abstract LicenseKeyDialog createDialog();

    protected abstract void saveSettings();

    @Override
    public void showOver(Window window) {
        dialog = createDialog();
        dialog.showOver(window);
        saveIfAccepted();
    }

    @Override
    public void showWithIcons(Window owner, List<Image> iconImages) {
        dialog = createDialog();
        dialog.showWithIcons(owner, iconImages);
        saveIfAccepted();
    }

    private void saveIfAccepted() {
        if (!dialog.isCancelled()) {
            saveSettings();
        }
    }

    @Override
    public void activate() {
        if (dialog != null) {
            dialog.activate();
        }
    }

    @Override
    public boolean isCancelled() {
        return dialog == null || dialog.isCancelled();
    }
}
