/*
 * Adds installer-only services to the shared context: choosing the installation directory and
 * mapping archive or relative paths to destination files. It also installs single files and whole
 * directories with overwrite and uninstall options, requests a reboot, and looks up file sets,
 * installation components and launchers by id or name.
 */
package com.install4j.api.context;

import java.io.File;
import java.util.Collection;

/**
 * The context of an installer: installation of files, file sets, components and launchers.
 */
public interface InstallerContext extends Context {
    boolean isUpdateInstallation();

    File getDefaultInstallationDirectory();

    void setInstallationDirectory(File installationDirectory);

    File getDestinationFile(File archiveFile);

    File getDestinationFile(String relativePath);

    FileInfo getDestinationFileInfo(String relativePath);

    /**
     * All three installFile overloads declare UserCanceledException, so callers must expect the
     * user to cancel while a file is being installed.
     */
    boolean installFile(File sourceFile, File destFile) throws UserCanceledException;

    boolean installFile(File sourceFile, File destFile, FileOptions options) throws UserCanceledException;

    /**
     * This overload also takes a progress interface and a start and end percentage for reporting.
     */
    boolean installFile(File sourceFile, File destFile, FileOptions options, ProgressInterface progressInterface, int fromPercent, int toPercent)
            throws UserCanceledException;

    /**
     * The UninstallMode value decides when the uninstaller removes the directory.
     */
    void installDirectory(File directory, UninstallMode uninstallMode);

    void registerUninstallFile(File file);

    void triggerReboot(boolean immediate);

    boolean isRebootRequired();

    Collection<FileSetSetup> getFileSets();

    FileSetSetup getFileSetById(String id);

    FileSetSetup getFileSetByName(String name);

    Collection<InstallationComponentSetup> getInstallationComponents();

    InstallationComponentSetup getInstallationComponentById(String id);

    Collection<LauncherSetup> getLaunchers();

    LauncherSetup getLauncherById(String id);
}
