/*
 * Holds the four package-manager scripts of a Linux package archive on top of the entry handling
 * of ByteEncoder. Callers set the scripts before the archive is finished, and subclasses read them
 * through the protected getters while they build package metadata. Each script stays null until
 * set; RpmWriter leaves out any script that is null or blank.
 */
package com.install4j.stream;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.archive.ByteEncoder;

/**
 * An archive of a Linux package: besides the files it carries the scripts the package manager
 * runs before and after installing and removing it.
 */
public abstract class ScriptArchiveStream extends ByteEncoder {
    /**
     * RpmWriter writes these four as the pre-install, post-install, pre-uninstall and
     * post-uninstall scripts, in that order.
     */
    private String preInstallScript;
    private String installScript;
    private String uninstallScript;
    private String postUninstallScript;

    protected ScriptArchiveStream(ProgressCalculator progressCalculator, EntrySink.Cancellation cancellation, ProgressListener listener) {
        super(progressCalculator, cancellation, listener);
    }

    public void setPreInstallScript(String preInstallScript) {
        this.preInstallScript = preInstallScript;
    }

    public void setInstallScript(String installScript) {
        this.installScript = installScript;
    }

    public void setUninstallScript(String uninstallScript) {
        this.uninstallScript = uninstallScript;
    }

    public void setPostUninstallScript(String postUninstallScript) {
        this.postUninstallScript = postUninstallScript;
    }

    protected String getPreInstallScript() {
        return preInstallScript;
    }

    protected String getInstallScript() {
        return installScript;
    }

    protected String getUninstallScript() {
        return uninstallScript;
    }

    protected String getPostUninstallScript() {
        return postUninstallScript;
    }
}
