/*
 * Installer context for previewing form components at design time. Most queries return null, false
 * or empty arrays, and calls that would change an installation do nothing. The parts with real
 * behavior are messages from the installer message class, a preview wizard context, the
 * application name from the project, and external-file lookup. That lookup resolves paths against
 * the current project and then against its merged projects.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.actions.Action;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.LocalizedExternalFile;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.context.FileInfo;
import com.install4j.api.context.FileOptions;
import com.install4j.api.context.FileSetSetup;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.LauncherSetup;
import com.install4j.api.context.NotSupportedInElevationException;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.RemoteCallable;
import com.install4j.api.context.UninstallMode;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.context.WizardContext;
import com.install4j.api.events.InstallerEventListener;
import com.install4j.api.screens.Screen;
import com.install4j.config.ProjectConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.runtime.installer.frontend.Messages;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.Set;

public class FormComponentInstallerContext implements InstallerContext {
    private FormComponentsApplier applier;
    /**
     * Created together with this instance, so getWizardContext returns the same object on every
     * call.
     */
    private PreviewWizardContext wizardContext = new PreviewWizardContext(this);

    public FormComponentInstallerContext(FormComponentsApplier applier) {
        this.applier = applier;
    }

    public FormComponentsApplier getApplier() {
        return applier;
    }

    public String getLanguageId() {
        return null;
    }

    public String getMessage(String key) throws MissingResourceException {
        return Messages.getString(key);
    }

    /**
     * Looks up the pattern first, then puts the arguments into it.
     */
    public String getMessage(String key, Object... arguments) throws MissingResourceException {
        return Messages.format(Messages.getString(key), arguments);
    }

    /**
     * There are no installation, content or resource directories in a preview, so these getters
     * return null.
     */
    public File getInstallationDirectory() {
        return null;
    }

    public File getDefaultInstallationDirectory() {
        return null;
    }

    public File getAllUsersDefaultInstallationDirectory() {
        return null;
    }

    public File getUserWritableDefaultInstallationDirectory() {
        return null;
    }

    public File getContentDirectory() {
        return null;
    }

    public File getResourceDirectory() {
        return null;
    }

    public boolean isUnattended() {
        return false;
    }

    public boolean isConsole() {
        return false;
    }

    /**
     * Always reports a GUI installer, never unattended, console or archive.
     */
    public boolean isGui() {
        return true;
    }

    public boolean isArchive() {
        return false;
    }

    public String getApplicationId() {
        return null;
    }

    public String getAddOnApplicationId() {
        return null;
    }

    /**
     * Listeners are not kept, and navigation calls do nothing because there is no screen sequence
     * to move through.
     */
    public void addInstallerEventListener(InstallerEventListener listener) {
    }

    public void removeInstallerEventListener(InstallerEventListener listener) {
    }

    public void gotoScreen(Screen screen) {
    }

    public void gotoScreen(Screen screen, boolean checkCondition, boolean executeActions) throws NotSupportedInElevationException {
    }

    public Screen getScreenById(String id) {
        return null;
    }

    /**
     * Array getters return empty arrays rather than null, so callers can loop over them.
     */
    public Screen[] getScreens() {
        return new Screen[0];
    }

    public Screen[] getScreens(Class<?> screenClass) {
        return new Screen[0];
    }

    public Screen getFirstScreen(Class<?> screenClass) {
        return null;
    }

    public Action getActionById(String id) {
        return null;
    }

    public Action[] getActions(Screen screen) {
        return new Action[0];
    }

    public Action[] getActions(Class<? extends Action> actionClass, Screen screen) {
        return new Action[0];
    }

    public Action getFirstAction(Class<? extends Action> actionClass, Screen screen) {
        return null;
    }

    public String getId(Action action) {
        return null;
    }

    public String getId(Screen screen) {
        return null;
    }

    public WizardContext getWizardContext() {
        return wizardContext;
    }

    /**
     * Collection and setup getters return null, unlike the array getters.
     */
    public Collection<FileSetSetup> getFileSets() {
        return null;
    }

    public FileSetSetup getFileSetById(String id) {
        return null;
    }

    public Collection<InstallationComponentSetup> getInstallationComponents() {
        return null;
    }

    public InstallationComponentSetup getInstallationComponentById(String id) {
        return null;
    }

    public Collection<LauncherSetup> getLaunchers() {
        return null;
    }

    public LauncherSetup getLauncherById(String id) {
        return null;
    }

    public boolean isCancelling() {
        // Never cancelling; cancel() is ignored.
        return false;
    }

    public void cancel() {
    }

    /**
     * Runs the task at once on the caller's thread; there are no actions to suspend.
     */
    public void runWithSuspendedActions(Runnable runnable) {
        runnable.run();
    }

    public void handleCriticalException(Throwable throwable) {
    }

    /**
     * There is no destination mapping, so destination lookups return null.
     */
    public File getDestinationFile(File file) {
        return null;
    }

    public File getDestinationFile(String relativePath) {
        return null;
    }

    public FileInfo getDestinationFileInfo(String relativePath) {
        return null;
    }

    /**
     * No variables are stored: setVariable throws values away and lookups return null or false.
     */
    public Object getVariable(String name) {
        return null;
    }

    public boolean getBooleanVariable(String name) {
        return false;
    }

    public void setVariable(String name, Object value) {
    }

    public Set<String> getVariableNames() {
        return null;
    }

    public String getCompilerVariable(String name) {
        return null;
    }

    /**
     * Scripts are not run; the result is always null.
     */
    public Object runScript(ScriptProperty property, Bean bean, Object... parameters) throws Exception {
        return null;
    }

    public ProgressInterface getProgressInterface() {
        return null;
    }

    public void goForward(int count, boolean checkCondition, boolean executeActions) {
    }

    public void goBack(int count) {
    }

    public void goBackInHistory(int count) {
    }

    public File getExternalFile(ExternalFile file, boolean installed) {
        // A null file gives null. Paths starting with icon: are not resolved against the project;
        // instead the installer mode placeholder is replaced with the output name from the host's
        // addCustomizerTabs result.
        if (file == null) {
            return null;
        }
        String path = file.getPath();
        if (path.startsWith("icon:")) {
            String mode = applier.getHost().addCustomizerTabs().getOutputName();
            return new ExternalFile(path.replace("${installer:sys.installerApplicationMode}", mode));
        }
        // Any other path is resolved in the current project. If that file is missing, each enabled
        // and resolved merged project is tried in order, and the first file that exists wins. For
        // example, a path missing here but present in the second merged project returns that
        // project's file. If no project has it, the missing main-project file is returned.
        ProjectConfig project = getProjectConfig();
        File resolvedFile = resolveFile(path, project);
        if (!resolvedFile.exists()) {
            // look for the file in the merged projects
            for (MergedProject mergedProject : project.getApplicationSettings().getMergedProjects().getMergedProjects()) {
                if (mergedProject.isEnabled() && mergedProject.isResolved()) {
                    // An IOException while loading a merged project is printed, and the next
                    // project is tried.
                    try {
                        File mergedFile = resolveFile(path, project.getProjectFor(mergedProject));
                        if (!mergedFile.exists()) {
                            continue;
                        }
                        return mergedFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resolvedFile;
    }

    /**
     * Project variables are first put into the path text; the result is then resolved relative to
     * the project.
     */
    public File resolveFile(String path, ProjectConfig project) {
        return project.resolvePath(new File(project.getVariables().resolve(path)));
    }

    public File getExternalFile(LocalizedExternalFile file, boolean installed) {
        // Only the principal language's entry is used. If that lookup gives null, the call returns
        // null.
        String languageId = getProjectConfig().getApplicationSettings().getLanguageSettings().getPrincipalLanguage().getId();
        return getExternalFile(file.getLanguageIdToExternalFile().get(languageId), installed);
    }

    /**
     * Error state is not tracked: the setter is ignored and isErrorOccurred stays false.
     */
    public boolean isErrorOccurred() {
        return false;
    }

    public void setErrorOccurred(boolean errorOccurred) {
    }

    /**
     * Response-file and hidden-variable registrations are dropped.
     */
    public void registerResponseFileVariable(String variableName) {
    }

    public void unregisterResponseFileVariable(String variableName) {
    }

    public void registerResponseFileComment(String variableName, String comment) {
    }

    public void registerHiddenVariable(String variableName) {
    }

    public void setInstallationDirectory(File file) {
    }

    public boolean isUpdateInstallation() {
        return false;
    }

    public File getInstallerFile() {
        return null;
    }

    public String getMediaName() {
        return null;
    }

    /**
     * Nothing is installed in a preview; each install call returns false.
     */
    public boolean installFile(File sourceFile, File destFile) throws UserCanceledException {
        return false;
    }

    public boolean installFile(File sourceFile, File destFile, FileOptions options) throws UserCanceledException {
        return false;
    }

    public boolean installFile(File sourceFile, File destFile, FileOptions options, ProgressInterface pi, int fromPercent, int toPercent)
            throws UserCanceledException {
        return false;
    }

    public void installDirectory(File directory, UninstallMode mode) {
    }

    public void registerUninstallFile(File file) {
    }

    public void triggerReboot(boolean immediate) {
    }

    public boolean isRebootRequired() {
        return false;
    }

    public void goBackInHistory(Screen screen) {
    }

    public FileSetSetup getFileSetByName(String name) {
        return null;
    }

    public void finish(int exitCode) {
    }

    public boolean hasBeenElevated() {
        return false;
    }

    /**
     * Remote calls are not run, and both run methods return null.
     */
    public Serializable runElevated(RemoteCallable callable, boolean ignoreErrors) {
        return null;
    }

    public Serializable runUnelevated(RemoteCallable callable) {
        return null;
    }

    public void initializeLazilyCreatedScreens() {
    }

    public void addToClassPath(File file) {
    }

    public String[] getExtraCommandLineArguments() {
        return new String[0];
    }

    public String getMediaFileId() {
        return null;
    }

    public String getVersion() {
        return null;
    }

    /**
     * One of the few real values, taken from the frame's project settings.
     */
    public String getApplicationName() {
        return applier.getFrame().getProjectConfig().getApplicationSettings().getFullName(true);
    }

    /**
     * Used by getExternalFile and the localized overload; the frame comes from the applier.
     */
    private ProjectConfig getProjectConfig() {
        return applier.getFrame().getProjectConfig();
    }
}
