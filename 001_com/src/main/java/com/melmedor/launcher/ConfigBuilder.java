/*
 * Collects a project's launcher settings into two maps keyed by number. The constructor fills
 * texts under 20001 to 20013 and switches under 10001 to 10008 from the executable and JRE
 * settings, and the chained setters add switches under 10101 to 10112. Booleans are stored as "1"
 * or "0", the exit code offset as decimal text and the executable type as its enum name.
 * getEntries and getStrings return the maps themselves, so callers read them once all setters have
 * run.
 */
package com.melmedor.launcher;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.JreSettings;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectSettings;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the configuration tables appended to a launcher: getEntries holds the switches (key
 * 10000 + n, "1"/"0" or a number) and getStrings the texts (key 20000 + n; 20017 is the service
 * log file, set by ExecutableBuilder). The launcher templates read these keys.
 */
public class ConfigBuilder {
    /**
     * TreeMap keeps the keys ascending, so iterating either map gives the entries in key order.
     */
    private final Map<Integer, String> entries = new TreeMap<>();
    private final Map<Integer, String> strings = new TreeMap<>();

    public ConfigBuilder(Project project, ConfigBase defaultResources, String productVersion, String launcherArguments,
                         FileLocation.FileMatcher resourceProvider) {
        ExecutableSettings executable = project.getExecutableSettings();
        JreSettings jre = project.getJreSettings();
        strings.put(20001, productVersion);
        strings.put(20002, executable.getExecutableName(true));
        strings.put(20003, jre.getMainClass(true));
        strings.put(20004, jre.getVmParameters(true));
        strings.put(20005, jre.getArguments(true));
        strings.put(20006, launcherArguments);
        strings.put(20007, jre.getMinVersion(true));
        strings.put(20008, jre.getMaxVersion(true));
        // In "JAR in EXE" mode the archives are carried in the executable and named without their build paths.
        boolean embedded = executable.getJarMode() == ProjectSettings.EMBED;
        // In embedded mode an archive at lib/app.jar is listed as app.jar, while directories keep
        // their full resolved path.
        strings.put(20009, path(jre.getClassPath(), embedded));
        strings.put(20010, path(jre.getModulePath(), embedded));
        // The text is empty when the working directory is not changed.
        strings.put(20011, executable.isChangeWorkingDirectory() ? executable.getWorkingDirectory(true) : "");
        strings.put(20012, executable.getLogFilePath(false, true));
        strings.put(20013, executable.getLogFilePath(true, true));
        entries.put(10001, flag(jre.isAllowBeta()));
        entries.put(10002, flag(jre.isJdkOnly()));
        entries.put(10003, flag(jre.isModular()));
        entries.put(10004, flag(jre.isAllowVmPassthroughParameters()));
        entries.put(10005, flag(executable.isFailOnException()));
        entries.put(10006, flag(executable.isGlobalScope()));
        entries.put(10007, flag(executable.isPerSession()));
        entries.put(10008, executable.getExecutableType().name());
    }

    /** The archive paths, separated by ';'; embedded archives by their file names. */
    private static String path(ArchiveSettings archives, boolean embedded) {
        StringBuilder result = new StringBuilder();
        for (XmlProperties entry : archives.getEntries(true)) {
            // Only archives and directories contribute a path; any other entry yields null and is
            // skipped. For embedded archives the resolved path is trimmed before its file name is
            // taken.
            String path = entry instanceof ArchiveConfig ? (embedded ? new File(((ArchiveConfig) entry).getPath(true).trim()).getName() : ((ArchiveConfig) entry).getPath(true))
                    : entry instanceof DirectoryConfig ? ((DirectoryConfig) entry).getPath(true) : null;
            if (path != null) {
                // The separator goes only between paths, so entries a.jar and classes give
                // a.jar;classes.
                if (result.length() > 0) result.append(';');
                // Forward slashes become the platform separator, so on Windows lib/a.jar turns
                // into lib\a.jar.
                result.append(path.replace('/', File.separatorChar));
            }
        }
        return result.toString();
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Each boolean setter goes through here, stores "1" or "0" and returns this so calls can be
     * chained.
     */
    private ConfigBuilder set(int key, boolean value) {
        entries.put(key, flag(value));
        return this;
    }

    public ConfigBuilder setCompressionEnabled(boolean value) {
        return set(10101, value);
    }

    public ConfigBuilder setTrayIconEnabled(boolean value) {
        return set(10102, value);
    }

    public ConfigBuilder setNoConsole(boolean value) {
        return set(10103, value);
    }

    public ConfigBuilder setAdminRequired(boolean value) {
        return set(10104, value);
    }

    public ConfigBuilder setEmbeddedJreOnly(boolean value) {
        return set(10105, value);
    }

    public ConfigBuilder setReducePath(boolean value) {
        return set(10106, value);
    }

    public ConfigBuilder setIgnoreJavaOptionsEnvVar(boolean value) {
        return set(10107, value);
    }

    public ConfigBuilder setDontTestDirectoryLocations(boolean value) {
        return set(10108, value);
    }

    public ConfigBuilder setSingleInstance(boolean value) {
        return set(10109, value);
    }

    /**
     * Unlike the other setters, this one stores a number as text, so 3 becomes "3".
     */
    public ConfigBuilder setExitCodeOffset(int value) {
        entries.put(10110, String.valueOf(value));
        return this;
    }

    public ConfigBuilder setRuntimeBundled(boolean value) {
        return set(10111, value);
    }

    public ConfigBuilder setPreferAppData(boolean value) {
        return set(10112, value);
    }

    public Map<Integer, String> getEntries() {
        return entries;
    }

    public Map<Integer, String> getStrings() {
        return strings;
    }
}
