package com.welneria.internal.license;

import java.awt.Image;
import java.awt.Window;
import java.util.List;

/**
 * A window where the user enters a licence key. It is cancelled when closed without an
 * accepted key.
 */
public interface LicenseDialog {
    /**
     * Shows the dialog modally over window.
     */
    void showOver(Window window);

    /**
     * Shows the dialog modally without a visible owner, with the given window icons.
     */
    void showWithIcons(Window owner, List<Image> iconImages);

    /**
     * Brings the shown dialog to the front.
     */
    void activate();

    boolean isCancelled();
}
