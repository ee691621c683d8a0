package com.melmedor.build;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.b.settings.Message;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.JreSettings;
import com.melmedor.config.Project;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.launcher.BuildException;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Writes the configuration file a native launcher reads next to its executable: a properties
 * table with numeric keys (switches are "1"/"0") filled from the launcher's project, plus the
 * launcher messages overridden in the settings ("message." + id).
 * <p>
 * Keys: 101 executable name, 102 executable type, 103 version, 104 main class, 105 VM parameters,
 * 106 arguments, 107/108 minimum and maximum Java version, 109 allow beta versions, 110 JDK only,
 * 111 modular, 112 class path, 113 module path, 114 VM passthrough parameters, 115 change the
 * working directory, 116 working directory, 117/118/119 redirect stdout, its file and mode,
 * 120/121/122 the same for stderr, 123 fail on exception, 124 single instance, 125 splash screen,
 * 126 preferred VM, 127 JRE directories of the search sequence.
 * <p>
 * Paths are written in the form of the target platform: subclasses convert them
 * ({@link #convertPath}) and say which are absolute ({@link #isAbsolutePath}); as written here they
 * stay as configured (Windows form, lists separated by ';').
 */
public class LauncherConfigWriter {
    private static final String MESSAGE_PREFIX = "message.";
    private static final char LIST_SEPARATOR = ';';

    protected final Project launcherSettings;
    protected final ConfigBase defaultResources;
    protected final String version;
    protected final FileLocation.FileMatcher resourceProvider;

    private final Map<Integer, String> values = new TreeMap<>();

    /**
     * @param resourceProvider the file tree that '*' in the names of class path archives is
     *                         matched in, null to match against the file system
     */
    public LauncherConfigWriter(Project launcherSettings, ConfigBase defaultResources, String version, FileLocation.FileMatcher resourceProvider) {
        this.launcherSettings = launcherSettings;
        this.defaultResources = defaultResources;
        this.version = version;
        this.resourceProvider = resourceProvider;
    }

    public Properties createProperties() throws BuildException {
        values.clear();
        fillValues();
        Properties properties = new Properties();
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            properties.setProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
        if (defaultResources != null) {
            for (Message message : defaultResources.getSettings().getMessageSet().getItems()) {
                properties.setProperty(MESSAGE_PREFIX + message.getId(), message.getText());
            }
        }
        return properties;
    }

    protected void fillValues() throws BuildException {
        ExecutableSettings executable = launcherSettings.getExecutableSettings();
        JreSettings jre = launcherSettings.getJreSettings();
        putValue(101, executable.getExecutableName(true));
        putValue(102, executable.getExecutableType().name());
        putValue(103, version);
        putValue(104, jre.getMainClass(true));
        putValue(105, jre.getVmParameters(true));
        putValue(106, jre.getArguments(true));
        putValue(107, jre.getMinVersion(true));
        putValue(108, jre.getMaxVersion(true));
        putValue(109, toValue(jre.isAllowBeta()));
        putValue(110, toValue(jre.isJdkOnly()));
        putValue(111, toValue(jre.isModular()));
        putValue(112, convertPathList(jre.getClassPath()));
        putValue(113, convertPathList(jre.getModulePath()));
        putValue(114, toValue(jre.isAllowVmPassthroughParameters()));
        putValue(115, toValue(executable.isChangeWorkingDirectory()));
        if (executable.isChangeWorkingDirectory()) {
            putValue(116, convertPath(executable.getWorkingDirectory(true)));
        }
        putValue(117, toValue(executable.isRedirectStdout()));
        if (executable.isRedirectStdout()) {
            putValue(118, convertPath(executable.getStdoutFile(true)));
            putValue(119, executable.getStdoutMode());
        }
        putValue(120, toValue(executable.isRedirectStderr()));
        if (executable.isRedirectStderr()) {
            putValue(121, convertPath(executable.getStderrFile(true)));
            putValue(122, executable.getStderrMode());
        }
        putValue(123, toValue(executable.isFailOnException()));
        putValue(124, toValue(executable.isSingleInstance()));
        putValue(125, toValue(launcherSettings.getSplashScreen().isShow()));
        putValue(126, jre.getPreferredVm());
        putValue(127, getJreDirectories(jre));
    }

    /**
     * Sets a key; a null value leaves the key out.
     */
    protected void putValue(int key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    protected static String toValue(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * A path (or a ';' separated list) as the launcher reads it.
     */
    protected String convertPath(String path) {
        return path;
    }

    protected boolean isAbsolutePath(String path) {
        return new File(path).isAbsolute();
    }

    /**
     * An absolute JRE directory of the search sequence as the launcher reads it. Relative
     * directories are taken from the launcher's directory and only converted.
     */
    protected String convertJrePath(String jre) {
        return convertPath(jre);
    }

    /**
     * The enabled directories of the search sequence.
     */
    private String getJreDirectories(JreSettings jre) {
        StringBuilder result = new StringBuilder();
        for (RootedConfig entry : jre.getSearchSequence().getEntries()) {
            if (entry instanceof SearchSequenceEntry.DirectoryEntry directoryEntry && !directoryEntry.isDisabled()) {
                String directory = directoryEntry.getDirectory(true).trim();
                if (directory.isEmpty()) {
                    continue;
                }
                if (!result.isEmpty()) {
                    result.append(convertPath(String.valueOf(LIST_SEPARATOR)));
                }
                result.append(isAbsolutePath(directory) ? convertJrePath(directory) : convertPath(directory));
            }
        }
        return result.toString();
    }

    /**
     * The archives and directories of a class or module path; a '*' in an archive name is matched
     * in the resource provider.
     */
    private String convertPathList(ArchiveSettings archives) {
        StringBuilder result = new StringBuilder();
        for (XmlProperties entry : archives.getEntries(true)) {
            String path = null;
            if (entry instanceof ArchiveConfig archiveConfig) {
                path = resourceProvider != null ? archiveConfig.resolve(resourceProvider) : archiveConfig.getPath(true);
            } else if (entry instanceof DirectoryConfig directoryConfig) {
                path = directoryConfig.getPath(true);
            }
            if (path != null) {
                if (!result.isEmpty()) {
                    result.append(LIST_SEPARATOR);
                }
                result.append(path);
            }
        }
        return convertPath(result.toString());
    }
}
