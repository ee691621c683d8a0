/*
 * Shows a one-line licence status and the buttons that change it. The Enter License Key button
 * opens the product's LicenseHandler over this panel's window, then refreshes the status line. The
 * purchase button, when requested, hands getPurchaseUrl to install4j's Util.showUrl. The buttons
 * go into buttonPanel when one is given, else into this panel below the status label.
 */
package com.welneria.internal.license;

import com.install4j.api.Util;

import java.net.URL;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Shows whom the product is licensed to (or how many evaluation days are left), with a button
 * that opens the key dialog and, when wanted, one that opens the purchase page. The buttons go
 * into buttonPanel.
 */
public abstract class LicensePanel extends JPanel {
    private final JLabel statusLabel = new JLabel();

    protected LicensePanel(JComponent buttonPanel, boolean showPurchase) {
        super(new MigLayout("insets 0, wrap", "[grow]"));
        add(statusLabel, "growx");
        JButton enterKeyButton = new JButton(LicenseMessages.getMessageOrDefault("enter.license.key.action", "Enter License Key"));
        enterKeyButton.addActionListener(e -> {
            LicenseHandler handler = getLicenseDialog();
            handler.showOver(SwingUtilities.getWindowAncestor(this));
            // showOver returns after the modal key dialog closes, so an accepted key appears in
            // the status line at once.
            updateStatus();
        });
        JComponent buttons = buttonPanel != null ? buttonPanel : this;
        buttons.add(enterKeyButton);
        if (showPurchase) {
            JButton purchaseButton = new JButton(LicenseMessages.getMessageOrDefault("purchase.action", "Purchase"));
            purchaseButton.addActionListener(e -> Util.showUrl(getPurchaseUrl()));
            buttons.add(purchaseButton);
        }
        // This calls the abstract getters from the constructor, before subclass fields are
        // assigned, so their answers must not depend on those fields.
        updateStatus();
    }

    protected abstract LicenseHandler getLicenseDialog();

    protected abstract String getEdition();

    protected abstract BaseLicenseInfo getLicense();

    protected abstract URL getPurchaseUrl();

    protected abstract String getProductName();

    private void updateStatus() {
        BaseLicenseInfo license = getLicense();
        String text;
        // A null licence or a blank key counts as no key. Otherwise isEvaluation decides: status
        // 12 shows "evaluation, 12 days left", while an accepted permanent key shows the name,
        // plus the company when it is not blank.
        if (license == null || license.getLicenseKey().trim().isEmpty()) {
            text = getProductName() + " " + getEdition() + ": no license key";
        } else if (license.isEvaluation()) {
            text = getProductName() + " " + getEdition() + ": evaluation, " + license.getRemainingDays() + " days left";
        } else {
            String company = license.getCompany().trim();
            text = getProductName() + " " + getEdition() + " licensed to " + license.getName() + (company.isEmpty() ? "" : ", " + company);
        }
        statusLabel.setText(text);
    }
}
