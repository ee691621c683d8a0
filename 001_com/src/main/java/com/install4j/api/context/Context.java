/*
 * Declares the services that installers, uninstallers and custom applications give their beans and
 * scripts. These cover localized messages, the installation and resource directories, the
 * unattended and console flags, event listeners, navigation to screens and lookup of actions by
 * id, and cancellation. They also cover installer variables, compiler variables, script execution
 * and the resolution of external files. Installer variables are read and written by name, while
 * compiler variables can only be read here.
 */
package com.install4j.api.context;

import com.install4j.api.actions.Action;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.LocalizedExternalFile;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.events.InstallerEventListener;
import com.install4j.api.screens.Screen;

import java.io.File;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * What installers, uninstallers and custom applications offer to their beans and scripts:
 * installer variables, messages, screens and actions.
 */
public interface Context {
    String getLanguageId();

    /**
     * Both overloads declare MissingResourceException for a key that has no message; the second
     * also takes arguments for the message.
     */
    String getMessage(String key) throws MissingResourceException;

    String getMessage(String key, Object... arguments) throws MissingResourceException;

    File getInstallationDirectory();

    File getResourceDirectory();

    boolean isUnattended();

    boolean isConsole();

    String getApplicationId();

    void addInstallerEventListener(InstallerEventListener listener);

    void removeInstallerEventListener(InstallerEventListener listener);

    void gotoScreen(Screen screen);

    Screen getScreenById(String id);

    Action getActionById(String id);

    WizardContext getWizardContext();

    ProgressInterface getProgressInterface();

    boolean isCancelling();

    void cancel();

    Object getVariable(String variableName);

    boolean getBooleanVariable(String variableName);

    void setVariable(String variableName, Object value);

    Set<String> getVariableNames();

    String getCompilerVariable(String variableName);

    /**
     * Declares Exception, so whatever the script throws reaches the caller, which must handle it;
     * the bean and parameters are handed to the script.
     */
    Object runScript(ScriptProperty scriptProperty, Bean bean, Object... parameters) throws Exception;

    File getExternalFile(ExternalFile externalFile, boolean installed);

    File getExternalFile(LocalizedExternalFile externalFile, boolean installed);

    void registerHiddenVariable(String variableName);

    /**
     * Paired with setErrorOccurred, so a bean or script can both read and set the error flag.
     */
    boolean isErrorOccurred();

    void setErrorOccurred(boolean errorOccurred);
}
