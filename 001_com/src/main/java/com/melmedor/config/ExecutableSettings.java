/*
 * Holds the settings of the executable to build as values kept under string keys, each registered
 * through define, and nests a VersionInfoSettings that is written and read along with them.
 * Getters with a resolve flag pass it on to string, so one key can be read either raw or resolved;
 * getters without the flag return the stored value as is. Many methods are second names for
 * another accessor and work on the same key. write and read first handle this class's values and
 * then hand the same element to the version info settings.
 */
package com.melmedor.config;

import com.melmedor.b.settings.VersionInfoSettings;

import org.jdom2.Element;

/** Name, type, icon, redirection and instance settings of the executable to build. */
public class ExecutableSettings extends ValueSettings {
    /**
     * Built in the constructor with the same root as this object; getVersionInfo and
     * getVersionInfoSettings both return this one instance.
     */
    private final VersionInfoSettings versionInfo;

    public ExecutableSettings(TransformableConfig root) {
        super(root, "executable");
        versionInfo = new VersionInfoSettings(root);
        // Each key given to define here is the same string that the accessors below pass to
        // string, bool, value and put, so renaming a key means renaming every one of those calls.
        define("name", "");
        define("type", ExecutableType.GUI);
        define("directory", ".");
        define("outputDirectory", ".");
        define("architecture", Architecture.X86_64);
        define("iconEnabled", false);
        define("useCustomIcon", false);
        define("iconFile", "");
        define("jarMode", ProjectSettings.REGULAR);
        define("dpiAwareness", DpiAwareness.JAVA9_PLUS);
        define("executionLevel", ExecutionLevel.AS_INVOKER);
        define("changeWorkingDirectory", true);
        define("workingDirectory", ".");
        define("redirectStdout", false);
        define("stdoutFile", "");
        define("stdoutMode", "overwrite");
        // With these initial values stderr is redirected to "error.log" and stdout is not, so
        // getLogFilePath(true, ...) gives "error.log" and getLogFilePath(false, ...) gives "".
        define("redirectStderr", true);
        define("stderrFile", "error.log");
        define("stderrMode", "overwrite");
        define("serviceLogFile", "");
        define("failOnException", false);
        define("singleInstance", false);
        define("globalScope", false);
        define("perSession", false);
        define("customized", false);
        define("enabled", true);
        define("bundled", false);
        define("useWrapper", false);
        define("dataDirectory", "");
        define("tempDirectory", "");
        define("appHomeDirectory", ".");
        define("clientJsa", "");
        define("serverJsa", "");
        define("jsaDir", "");
        // Given as 0L, a long literal, matching the long type that getJreUncompressedSize returns
        // and setJreUncompressedSize stores.
        define("jreUncompressedSize", 0L);
    }

    public String getExecutableName(boolean resolve) {
        return string("name", resolve);
    }

    public void setExecutableName(String name) {
        put("name", name);
    }

    /**
     * Second names such as setName, getBaseName, getType, isAddIcon, getIcoPath and setIcoPath
     * each call the primary accessor and work on the same key.
     */
    public void setName(String name) {
        setExecutableName(name);
    }

    public String getBaseName(boolean resolve) {
        return getExecutableName(resolve);
    }

    public ExecutableType getExecutableType() {
        return value("type");
    }

    public ExecutableType getType() {
        return getExecutableType();
    }

    public void setExecutableType(ExecutableType type) {
        put("type", type);
    }

    public String getDirectory(boolean resolve) {
        return string("directory", resolve);
    }

    public void setDirectory(String directory) {
        put("directory", directory);
    }

    public String getExecutableDirectory(boolean resolve) {
        return getDirectory(resolve);
    }

    /**
     * The no-argument form returns the unresolved directory.
     */
    public String getExecutableDirectory() {
        return getDirectory(false);
    }

    public void setExecutableDirectory(String directory) {
        setDirectory(directory);
    }

    /** The executable's path relative to the installation directory, without a file suffix. */
    public String getExecutablePath(boolean resolve) {
        String directory = getDirectory(resolve);
        String name = getExecutableName(resolve);
        // Both parts use the same resolve flag, and "/" is the separator. Worked cases: directory
        // "." or "" with name "app" gives "app", and directory "bin" gives "bin/app".
        return directory.isEmpty() || directory.equals(".") ? name : directory + "/" + name;
    }

    public String getOutputDirectory(boolean resolve) {
        return string("outputDirectory", resolve);
    }

    public Architecture getArchitecture() {
        return value("architecture");
    }

    public void setArchitecture(Architecture architecture) {
        put("architecture", architecture);
    }

    public boolean isIconEnabled() {
        return bool("iconEnabled");
    }

    public void setIconEnabled(boolean enabled) {
        put("iconEnabled", enabled);
    }

    public boolean isAddIcon() {
        return isIconEnabled();
    }

    public boolean isUseCustomIcon() {
        return bool("useCustomIcon");
    }

    public void setUseCustomIcon(boolean useCustomIcon) {
        put("useCustomIcon", useCustomIcon);
    }

    /** The icon file (.ico) given in the settings, "" when no icon is added. */
    public String getIconPath(boolean resolve) {
        // Only isIconEnabled decides here; useCustomIcon plays no part. getIconFile below returns
        // the stored file even when icons are disabled, and setIconFile stores it whatever the
        // flag.
        return isIconEnabled() ? string("iconFile", resolve) : "";
    }

    public String getIconFile(boolean resolve) {
        return string("iconFile", resolve);
    }

    public String getIcoPath(boolean resolve) {
        return getIconFile(resolve);
    }

    public void setIconFile(String iconFile) {
        put("iconFile", iconFile);
    }

    public void setIcoPath(String iconFile) {
        setIconFile(iconFile);
    }

    public ProjectSettings getJarMode() {
        return value("jarMode");
    }

    public void setJarMode(ProjectSettings jarMode) {
        put("jarMode", jarMode);
    }

    public void setOutputDirectory(String directory) {
        put("outputDirectory", directory);
    }

    public void setStdoutFile(String file) {
        put("stdoutFile", file);
    }

    public void setStderrFile(String file) {
        put("stderrFile", file);
    }

    /** "overwrite" or "append". */
    public void setStdoutMode(String mode) {
        put("stdoutMode", mode);
    }

    public void setStderrMode(String mode) {
        put("stderrMode", mode);
    }

    public void setServiceLogFile(String file) {
        put("serviceLogFile", file);
    }

    public DpiAwareness getDpiAwareness() {
        return value("dpiAwareness");
    }

    public void setDpiAwareness(DpiAwareness dpiAwareness) {
        put("dpiAwareness", dpiAwareness);
    }

    public ExecutionLevel getExecutionLevel() {
        return value("executionLevel");
    }

    public void setExecutionLevel(ExecutionLevel executionLevel) {
        put("executionLevel", executionLevel);
    }

    public boolean isChangeWorkingDirectory() {
        return bool("changeWorkingDirectory");
    }

    public void setChangeWorkingDirectory(boolean change) {
        put("changeWorkingDirectory", change);
    }

    public String getWorkingDirectory(boolean resolve) {
        return string("workingDirectory", resolve);
    }

    public void setWorkingDirectory(String directory) {
        put("workingDirectory", directory);
    }

    public boolean isRedirectStdout() {
        return bool("redirectStdout");
    }

    public void setRedirectStdout(boolean redirect) {
        put("redirectStdout", redirect);
    }

    public String getStdoutFile(boolean resolve) {
        return string("stdoutFile", resolve);
    }

    public String getStdoutMode() {
        // Returned without resolving, unlike the file getters, which take a resolve flag.
        return value("stdoutMode");
    }

    public boolean isRedirectStderr() {
        return bool("redirectStderr");
    }

    public void setRedirectStderr(boolean redirect) {
        put("redirectStderr", redirect);
    }

    public String getStderrFile(boolean resolve) {
        return string("stderrFile", resolve);
    }

    public String getStderrMode() {
        return value("stderrMode");
    }

    public String getServiceLogFile(boolean resolve) {
        return string("serviceLogFile", resolve);
    }

    /** The redirection file of stderr (or of stdout), "" when output is not redirected. */
    public String getLogFilePath(boolean stderr, boolean resolve) {
        // Only the redirect flag of the chosen stream decides. A stored file name is ignored while
        // its flag is off, so stdout with a file set but redirectStdout false still gives "".
        if (stderr) {
            return isRedirectStderr() ? getStderrFile(resolve) : "";
        }
        return isRedirectStdout() ? getStdoutFile(resolve) : "";
    }

    public boolean isFailOnException() {
        return bool("failOnException");
    }

    public boolean isSingleInstance() {
        return bool("singleInstance");
    }

    public void setSingleInstance(boolean singleInstance) {
        put("singleInstance", singleInstance);
    }

    public boolean isGlobalScope() {
        return bool("globalScope");
    }

    public void setGlobalScope(boolean globalScope) {
        put("globalScope", globalScope);
    }

    public boolean isPerSession() {
        return bool("perSession");
    }

    public void setPerSession(boolean perSession) {
        put("perSession", perSession);
    }

    public boolean isCustomized() {
        return bool("customized");
    }

    public void setCustomized(boolean customized) {
        put("customized", customized);
    }

    public void setEnabled(boolean enabled) {
        put("enabled", enabled);
    }

    public void setBundled(boolean bundled) {
        put("bundled", bundled);
    }

    public void setUseWrapper(boolean useWrapper) {
        put("useWrapper", useWrapper);
    }

    public void setDataDirectory(String directory) {
        put("dataDirectory", directory);
    }

    public void setTempDirectory(String directory) {
        put("tempDirectory", directory);
    }

    /**
     * No resolve flag: the stored text is returned as is.
     */
    public String getAppHomeDirectory() {
        return value("appHomeDirectory");
    }

    public String getClientJsa(boolean resolve) {
        return string("clientJsa", resolve);
    }

    public String getServerJsa(boolean resolve) {
        return string("serverJsa", resolve);
    }

    public boolean hasClientJsa() {
        // Checks the unresolved text, so a value made only of variables counts as present whatever
        // it resolves to; hasServerJsa works the same way.
        return !getClientJsa(false).isEmpty();
    }

    public boolean hasServerJsa() {
        return !getServerJsa(false).isEmpty();
    }

    public String getJsaDir(boolean resolve) {
        return string("jsaDir", resolve);
    }

    public long getJreUncompressedSize() {
        return value("jreUncompressedSize");
    }

    public void setJreUncompressedSize(long size) {
        put("jreUncompressedSize", size);
    }

    public VersionInfoSettings getVersionInfo() {
        return versionInfo;
    }

    public VersionInfoSettings getVersionInfoSettings() {
        return versionInfo;
    }

    @Override
    public void write(Element element) {
        // This class's values are written first, then the version info into the same element.
        super.write(element);
        versionInfo.write(element);
    }

    @Override
    public void read(Element element) {
        // Reads in the same order as write: the keyed values first, then the version info from the
        // same element.
        super.read(element);
        versionInfo.read(element);
    }
}
