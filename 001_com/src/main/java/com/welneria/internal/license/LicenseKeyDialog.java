/*
 * Runs a key entry window for a product's licence and decides whether the entered key is kept.
 * show builds a KeyEntryController over getLicenseInfo, and its OK button calls accept. accept
 * sets the key on the licence for a trial check. On failure it puts the old key back and shows a
 * message; on success it stores the key, name, company and status and clears cancelled. cancelled
 * is set back to true on each show, so isCancelled reports only the latest window.
 */
package com.welneria.internal.license;

import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.util.List;
import javax.swing.SwingUtilities;

/**
 * Asks for a licence key in a KeyEntryDialog and checks it against the product's licence
 * (getLicenseInfo). A key is only kept when the check accepts it; otherwise the product's
 * message for the failure is shown and the previous values stay.
 */
public abstract class LicenseKeyDialog implements LicenseDialog {
    protected Component parent;
    private KeyEntryDialog dialog;
    private String enteredKey = "";
    private boolean cancelled = true;

    public LicenseKeyDialog(Component parent) {
        this.parent = parent;
    }

    public abstract BaseLicenseInfo getLicenseInfo();

    protected abstract String getSupportEmail();

    protected abstract String getWebProductId();

    protected abstract boolean isAllowEmptyLicense();

    protected abstract boolean isShowFloating();

    protected abstract int getAutoEvalValidity();

    protected abstract String getAutoEvalProduct();

    protected abstract int getProductVersion();

    protected abstract void showLicenseExpiredMessage();

    protected abstract void showLicenseInvalidMessage();

    protected abstract void showLicensePreviousMessage();

    protected abstract void showLicenseNewerMessage();

    protected abstract void showLicenseOtherProductMessage();

    protected abstract void showWarningMessage(String message);

    public String getEnteredKey() {
        return enteredKey;
    }

    @Override
    public void showOver(Window window) {
        show(window, null);
    }

    @Override
    public void showWithIcons(Window owner, List<Image> iconImages) {
        show(owner, iconImages);
    }

    private void show(Window owner, List<Image> iconImages) {
        // Without an explicit owner, the window that holds parent becomes the owner; with a null
        // parent the owner stays null.
        if (owner == null && parent != null) {
            owner = SwingUtilities.getWindowAncestor(parent);
        }
        cancelled = true;
        dialog = new KeyEntryDialog(new KeyEntryController(this, getLicenseInfo()), owner);
        if (iconImages != null) {
            dialog.setIconImages(iconImages);
        }
        // The LicenseDialog contract is modal, so this returns once the window closes, and
        // isCancelled then holds the outcome.
        dialog.setVisible(true);
    }

    @Override
    public void activate() {
        if (dialog != null) {
            dialog.toFront();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Checks the entered values; true (and the values kept) if the key is accepted.
     */
    boolean accept(String name, String company, String key) {
        // enteredKey records the last attempt even when it is rejected.
        enteredKey = key;
        BaseLicenseInfo info = getLicenseInfo();
        // An empty key skips validation. When it is allowed, the stored key is cleared and the
        // previous status stays.
        if (key.isEmpty()) {
            if (!isAllowEmptyLicense()) {
                showLicenseInvalidMessage();
                return false;
            }
        } else {
            String oldKey = info.getLicenseKey();
            // validate reads the key through getLicenseKey, so the key must be set first;
            // restoring oldKey on failure leaves a rejected entry without effect.
            info.setLicenseKey(key);
            // The null packet handler means this trial check starts no network listening.
            int status = info.validate(parent, null, true);
            // Statuses -1 and above are accepted. For example, 14 days left is stored as the
            // status, while -8 restores the old key and shows the expired message.
            if (status < -1) {
                info.setLicenseKey(oldKey);
                if (status == -8) {
                    showLicenseExpiredMessage();
                } else if (status == -3) {
                    showLicenseInvalidMessage();
                } else {
                    // Any other code below -1 gets the generic error text.
                    showWarningMessage(LicenseErrors.getDefaultMessage());
                }
                return false;
            }
            info.setStatus(status);
        }
        info.setLicenseKey(key);
        info.setName(name);
        info.setCompany(company);
        // This flags the values for the next write and notifies the licence listeners.
        info.markModified();
        // Clearing cancelled is what makes LicenseHandler save the settings after the window
        // closes.
        cancelled = false;
        return true;
    }
}
