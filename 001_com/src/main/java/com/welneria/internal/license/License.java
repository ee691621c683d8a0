package com.welneria.internal.license;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence of a running product: its settings plus the questions the product asks about it,
 * and listeners told when it changes.
 */
public abstract class License extends LicenseSettings {
    private final List<LicenseListener> listeners = new ArrayList<>();

    public void addLicenseListener(LicenseListener listener) {
        listeners.add(listener);
    }

    protected void fireLicenseChanged() {
        for (LicenseListener listener : new ArrayList<>(listeners)) {
            listener.onLicenseEvent(new LicenseEvent(this));
        }
    }

    /**
     * True unless an accepted permanent key is in use: for an accepted evaluation key (its status
     * is the remaining days) and for a run without a key.
     */
    public boolean isEvaluation() {
        return !isLicensed();
    }

    public boolean isTimeLimited() {
        return isEvaluation();
    }

    public int getRemainingDays() {
        return Math.max(getStatus(), 0);
    }

    /**
     * True for an accepted permanent key.
     */
    public boolean isLicensed() {
        return getStatus() == -1 && !getLicenseKey().trim().isEmpty();
    }
}
