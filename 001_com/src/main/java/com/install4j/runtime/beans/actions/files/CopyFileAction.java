/*
 * Holds the settings of a copy action as bean properties: a destination, permission and symlink
 * modes, overwrite and uninstall policies, a delay, and reboot and shared flags. The four string
 * settings are stored as given and passed through replaceVariables each time they are read. The
 * destination file, the enums and the numbers come back exactly as set. The field initializers set
 * the defaults, OverwriteMode.ALWAYS_ASK_EXCEPT_FOR_UPDATE and UninstallMode.IF_CREATED.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;

import java.io.File;
/**
 * Copies files and directories. The runtime part runs in the installer.
 */
public class CopyFileAction extends AbstractRecursiveFileAction {
    /**
     * Starts at 0 and is stored without a range check, so any int, negative ones included, is
     * kept.
     */
    private int delay;
    /**
     * Null until set, and returned unresolved by getDestinationFile, unlike the mode strings.
     */
    private File destinationFile;
    private String directoryMode = "";
    private String mode = "";
    private OverwriteMode overwriteMode = OverwriteMode.ALWAYS_ASK_EXCEPT_FOR_UPDATE;
    private boolean shared;
    private String symlinkFailureMode = "";
    private String symlinkMode = "";
    private boolean triggerReboot;
    private UninstallMode uninstallMode = UninstallMode.IF_CREATED;
    /**
     * Relative destinations count from the installation directory unless this is set to ARCHIVE,
     * the root of the extracted archive.
     */
    private ArchiveFileOperationRoot destinationRoot = ArchiveFileOperationRoot.INSTALLATION_DIRECTORY;

    public ArchiveFileOperationRoot getDestinationRoot() {
        return destinationRoot;
    }

    public void setDestinationRoot(ArchiveFileOperationRoot destinationRoot) {
        this.destinationRoot = destinationRoot;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public String getDirectoryMode() {
        return replaceVariables(directoryMode);
    }

    public void setDirectoryMode(String directoryMode) {
        this.directoryMode = directoryMode;
    }

    public String getMode() {
        return replaceVariables(mode);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public OverwriteMode getOverwriteMode() {
        return overwriteMode;
    }

    public void setOverwriteMode(OverwriteMode overwriteMode) {
        this.overwriteMode = overwriteMode;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getSymlinkFailureMode() {
        return replaceVariables(symlinkFailureMode);
    }

    public void setSymlinkFailureMode(String symlinkFailureMode) {
        this.symlinkFailureMode = symlinkFailureMode;
    }

    public String getSymlinkMode() {
        return replaceVariables(symlinkMode);
    }

    public void setSymlinkMode(String symlinkMode) {
        this.symlinkMode = symlinkMode;
    }

    public boolean isTriggerReboot() {
        return triggerReboot;
    }

    public void setTriggerReboot(boolean triggerReboot) {
        this.triggerReboot = triggerReboot;
    }

    public UninstallMode getUninstallMode() {
        return uninstallMode;
    }

    public void setUninstallMode(UninstallMode uninstallMode) {
        this.uninstallMode = uninstallMode;
    }
}
