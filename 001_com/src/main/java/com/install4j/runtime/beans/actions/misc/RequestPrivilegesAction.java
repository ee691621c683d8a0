/*
 * Holds per-platform switches for requesting elevated privileges and combines them in
 * isAllRequested and setAllRequested. Windows and macOS default to true and Unix to false. A fresh
 * instance therefore answers true to isAllRequested(true) but false to isAllRequested(false).
 */
package com.install4j.runtime.beans.actions.misc;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Requests elevated privileges for the installer.
 */
public class RequestPrivilegesAction extends AbstractInstallAction implements SystemLoaded {
    private boolean obtainIfAdminWin = true;
    private boolean obtainIfAdminMac = true;
    private boolean requestIfNoAdminUnix = false;

    public boolean isObtainIfAdminWin() {
        return obtainIfAdminWin;
    }

    public void setObtainIfAdminWin(boolean obtainIfAdminWin) {
        this.obtainIfAdminWin = obtainIfAdminWin;
    }

    public boolean isObtainIfAdminMac() {
        return obtainIfAdminMac;
    }

    public void setObtainIfAdminMac(boolean obtainIfAdminMac) {
        this.obtainIfAdminMac = obtainIfAdminMac;
    }

    public boolean isRequestIfNoAdminUnix() {
        return requestIfNoAdminUnix;
    }

    public void setRequestIfNoAdminUnix(boolean requestIfNoAdminUnix) {
        this.requestIfNoAdminUnix = requestIfNoAdminUnix;
    }

    /**
     * True if full privileges are requested on Windows and, unless only Windows counts, also on
     * macOS and Unix.
     */
    public boolean isAllRequested(boolean windowsOnly) {
        return obtainIfAdminWin && (windowsOnly || (obtainIfAdminMac && requestIfNoAdminUnix));
    }

    /**
     * Only ever switches flags on, never off. With windowsOnly, the macOS and Unix flags keep
     * their values. Either way, isAllRequested with the same argument returns true afterwards.
     */
    public void setAllRequested(boolean windowsOnly) {
        obtainIfAdminWin = true;
        if (!windowsOnly) {
            obtainIfAdminMac = true;
            requestIfNoAdminUnix = true;
        }
    }
}
