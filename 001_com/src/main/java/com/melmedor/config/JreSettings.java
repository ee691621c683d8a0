/*
 * Holds the Java runtime settings of a launcher as keyed values saved in a java child element,
 * plus four nested parts: class path, module path, search sequence and version-specific VM
 * options. write lets the inherited code write the keyed values first and then puts the nested
 * parts inside the java child; read follows the same order. validate compares the resolved minimum
 * and maximum Java versions part by part as numbers.
 */
package com.melmedor.config;

import com.melmedor.b.settings.VmOptions;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.SearchSequence;
import com.melmedor.launcher.BuildException;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom2.Element;

/** Java version requirements, main class, class or module path and VM options of a launcher. */
public class JreSettings extends ValueSettings {
    private final ArchiveSettings classPath;
    private final ArchiveSettings modulePath;
    private final SearchSequence searchSequence;
    private final VmOptions versionSpecificOptions;

    public JreSettings(TransformableConfig root) {
        super(root, "java");
        classPath = new ArchiveSettings(root, "classPath");
        modulePath = new ArchiveSettings(root, "modulePath");
        searchSequence = new SearchSequence(root);
        versionSpecificOptions = new VmOptions(root);
        define("minVersion", "");
        define("maxVersion", "");
        define("allowBeta", false);
        define("jdkOnly", false);
        define("bundlingEnabled", false);
        define("mainMode", ClasspathMode.CLASSPATH);
        define("mainClass", "");
        define("arguments", "");
        define("vmParameters", "");
        define("allowVmPassthroughParameters", true);
        define("relaunchOnExit", false);
        define("preferredVm", "");
        define("nativeLibraryDirectories", "");
    }

    public String getMinVersion(boolean resolve) {
        return string("minVersion", resolve);
    }

    public String getMinVersion() {
        // The no-argument getters of both versions return the resolved text.
        return getMinVersion(true);
    }

    public void setMinVersion(String version) {
        put("minVersion", version);
    }

    public String getMaxVersion(boolean resolve) {
        return string("maxVersion", resolve);
    }

    public String getMaxVersion() {
        return getMaxVersion(true);
    }

    public void setMaxVersion(String version) {
        put("maxVersion", version);
    }

    public boolean isAllowBeta() {
        return bool("allowBeta");
    }

    public void setAllowBeta(boolean allowBeta) {
        put("allowBeta", allowBeta);
    }

    public boolean isJdkOnly() {
        return bool("jdkOnly");
    }

    public void setJdkOnly(boolean jdkOnly) {
        put("jdkOnly", jdkOnly);
    }

    public boolean isBundlingEnabled() {
        return bool("bundlingEnabled");
    }

    public void setBundlingEnabled(boolean enabled) {
        put("bundlingEnabled", enabled);
    }

    public void setMainMode(ClasspathMode mode) {
        put("mainMode", mode);
    }

    public void setArguments(String arguments) {
        put("arguments", arguments);
    }

    public void setAllowPassthrough(boolean allow) {
        put("allowVmPassthroughParameters", allow);
    }

    /** "", "client" or "server". */
    public String getPreferredVm() {
        return value("preferredVm");
    }

    public void setPreferredVm(String vm) {
        put("preferredVm", vm);
    }

    /** Directories added to the native library path, separated by ';' in the settings. */
    public List<String> getNativeLibraryDirectories() {
        String directories = value("nativeLibraryDirectories");
        // Examples: "" gives an empty list, "lib;bin" gives [lib, bin], and "a;;b;" gives [a, "",
        // b] because String.split drops trailing empty strings. A new modifiable list is returned
        // each time, so editing it changes nothing until setNativeLibraryDirectories is called.
        return directories.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(directories.split(";")));
    }

    public void setNativeLibraryDirectories(List<String> directories) {
        // An empty list is stored as "", which reads back as an empty list; an entry that itself
        // contains ';' reads back as several entries.
        put("nativeLibraryDirectories", String.join(";", directories));
    }

    public void setSearchSequence(List<RootedConfig> entries) {
        // The copy is taken before clear, so the old value passed to fire keeps the earlier
        // entries even if getEntries hands out the very list being cleared.
        List<RootedConfig> old = new ArrayList<>(searchSequence.getEntries());
        searchSequence.getEntries().clear();
        searchSequence.getEntries().addAll(entries);
        // The event carries the snapshot as old value and the given list itself as new value.
        fire("searchSequence", old, entries);
    }

    public ClasspathMode getMainMode() {
        return value("mainMode");
    }

    /** A main module on the module path. */
    public boolean isModular() {
        return getMainMode() == ClasspathMode.MODULE;
    }

    public boolean usesModulePath() {
        // True for a modular main class, and also in class path mode whenever the module path has
        // entries.
        return isModular() || !modulePath.getEntries(true).isEmpty();
    }

    public ArchiveSettings getClassPath() {
        return classPath;
    }

    public ArchiveSettings getModulePath() {
        return modulePath;
    }

    public SearchSequence getSearchSequence() {
        return searchSequence;
    }

    public VmOptions getVersionSpecificOptions() {
        return versionSpecificOptions;
    }

    public String getMainClass(boolean resolve) {
        return string("mainClass", resolve);
    }

    public void setMainClass(String mainClass) {
        put("mainClass", mainClass);
    }

    public String getArguments(boolean resolve) {
        return string("arguments", resolve);
    }

    public String getVmParameters(boolean resolve) {
        return string("vmParameters", resolve);
    }

    public void setVmParameters(String vmParameters) {
        put("vmParameters", vmParameters);
    }

    public String getVmOptions(boolean resolve) {
        return getVmParameters(resolve);
    }

    public void setVmOptions(String vmOptions) {
        setVmParameters(vmOptions);
    }

    public boolean isAllowVmPassthroughParameters() {
        return bool("allowVmPassthroughParameters");
    }

    public boolean isAllowPassthrough() {
        return isAllowVmPassthroughParameters();
    }

    public void setRelaunchOnExit(boolean relaunch) {
        put("relaunchOnExit", relaunch);
    }

    /** Fails when both Java versions are given and the minimum is above the maximum. */
    public void validate() throws BuildException {
        // Both sides are resolved and trimmed; if either is empty the check is skipped.
        String min = getMinVersion(true).trim();
        String max = getMaxVersion(true).trim();
        if (!min.isEmpty() && !max.isEmpty() && compareVersions(min, max) > 0) {
            throw new BuildException("The minimum Java version " + min + " is higher than the maximum Java version " + max);
        }
    }

    private static int compareVersions(String a, String b) {
        // Splits on '.' and '_'. Missing parts count as 0, so "1.8" and "1.8.0" compare equal;
        // "9.0.4" against "11" stops at the first part, since 9 < 11.
        String[] partsA = a.split("[._]");
        String[] partsB = b.split("[._]");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int result = Integer.compare(number(partsA, i), number(partsB, i));
            if (result != 0) return result;
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            // Keeps only the leading digits of a part: "0-ea" gives 0 and "15ea" gives 15. A part
            // with no leading digit, such as "ea", leaves "", and that parse failure returns 0, as
            // does a number too large for int.
            return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void addListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    @Override
    public void write(Element element) {
        super.write(element);
        // Relies on super.write having added a java child to element; the nested parts go inside
        // it, after the keyed values.
        Element child = element.getChild("java");
        classPath.write(child);
        modulePath.write(child);
        searchSequence.write(child);
        versionSpecificOptions.write(child);
    }

    @Override
    public void read(Element element) {
        super.read(element);
        Element child = element.getChild("java");
        // Without a java child the nested parts are not read and keep their current contents.
        if (child != null) {
            classPath.read(child);
            modulePath.read(child);
            searchSequence.read(child);
            versionSpecificOptions.read(child);
        }
    }
}
