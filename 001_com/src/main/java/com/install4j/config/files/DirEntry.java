/*
 * Holds the settings of a directory entry in the project's file set. These are an entry mode, a
 * target subdirectory, excluded suffixes and files, a directory mode with an override flag, and a
 * nested JRE bundle configuration. FileEntry.writeTo and readFrom call writeExtras and readExtras,
 * where this class adds its own attributes after those of FileEntry, then the JRE bundle and the
 * excluded files. Mode and suffix lookups fall back to the project FileSettings when the entry
 * does not override them.
 */
package com.install4j.config.files;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.runtime.util.VersionCheck;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom2.Element;
import org.jetbrains.annotations.Nullable;

public class DirEntry extends FileEntry {

    public static final String DIR_ENTRY_NAME = "dirEntry";

    private static final String ENTRY_MODE = "entryMode";
    private static final String SUB_DIRECTORY = "subDirectory";
    private static final String EXCLUDE_SUFFIXES = "excludeSuffixes";
    private static final String DIR_MODE = "dirMode";
    private static final String OVERRIDE_DIR_MODE = "overrideDirMode";
    private static final String EXCLUDED_FILES = "exclude";

    private static final EntryMode DEFAULT_ENTRY_MODE = EntryMode.DIRECT;
    private static final String DEFAULT_SUB_DIRECTORY = "";
    private static final String DEFAULT_EXCLUDE_SUFFIXES = "";
    private static final String DEFAULT_DIR_MODE = "755";
    private static final boolean DEFAULT_OVERRIDE_DIR_MODE = false;

    private EntryMode entryMode = DEFAULT_ENTRY_MODE;
    private String subDirectory = DEFAULT_SUB_DIRECTORY;
    private String excludeSuffixes = DEFAULT_EXCLUDE_SUFFIXES;
    private String dirMode = DEFAULT_DIR_MODE;
    private boolean overrideDirMode = DEFAULT_OVERRIDE_DIR_MODE;

    /**
     * Built against the project root rather than this entry, and read back only under the
     * condition at the end of readExtras.
     */
    private JreBundleConfig jreBundle;
    /**
     * Created once in the constructor and never replaced; callers change the returned FileSetItems
     * in place, and it is written and read as part of this entry's element.
     */
    private final FileSetItems excludedFiles;

    public DirEntry(TransformableConfig context) {
        super(context, DIR_ENTRY_NAME);

        jreBundle = new JreBundleConfig(getRoot());
        excludedFiles = new FileSetItems(getRoot(), EXCLUDED_FILES);
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(EntryMode entryMode) {
        firePropertyChange(ENTRY_MODE, this.entryMode, entryMode);
        this.entryMode = entryMode;
    }

    public String getSubDirectory(boolean resolve) {
        return resolvePath(subDirectory, resolve);
    }

    public void setSubDirectory(String subDirectory) {
        firePropertyChange(SUB_DIRECTORY, this.subDirectory, subDirectory);
        this.subDirectory = subDirectory;
    }

    public String getExcludeSuffixes(boolean resolve) {
        return resolvePath(excludeSuffixes, resolve);
    }

    public void setExcludeSuffixes(String excludeSuffixes) {
        firePropertyChange(EXCLUDE_SUFFIXES, this.excludeSuffixes, excludeSuffixes);
        this.excludeSuffixes = excludeSuffixes;
    }

    /**
     * Files and directories below the source directory that are left out.
     */
    public FileSetItems getExcludedFiles() {
        return excludedFiles;
    }

    public JreBundleConfig getJreBundle() {
        return jreBundle;
    }

    public String getDirMode() {
        return dirMode;
    }

    /**
     * Picks the first available mode: the entry's own dirMode when overrideDirMode is set,
     * otherwise the description of the file tree node, otherwise the project default dir mode.
     * With the override off and a null node, the result is the FileSettings default, not the local
     * "755".
     */
    public String resolveDirMode(@Nullable FileTreeEntry fileTreeEntry) {
        if (overrideDirMode) {
            return dirMode;
        } else {
            String dirModeFromDescription = fileTreeEntry != null ? fileTreeEntry.getDescription() : null;
            return dirModeFromDescription != null ? dirModeFromDescription : getFileSettings().getDefaultDirMode();
        }
    }

    /**
     * Like resolveDirMode, with the mode the bundle directory took over from its source directory
     * as the middle step.
     */
    public String getDirModeFor(@Nullable BundleEntry bundleEntry) {
        if (overrideDirMode) {
            return dirMode;
        } else {
            String modeFromFile = bundleEntry != null ? bundleEntry.getDirMode() : null;
            return modeFromFile != null ? modeFromFile : getFileSettings().getDefaultDirMode();
        }
    }

    public void setDirMode(String dirMode) {
        firePropertyChange(DIR_MODE, this.dirMode, dirMode);
        this.dirMode = dirMode;
    }

    public boolean isOverrideDirMode() {
        return overrideDirMode;
    }

    public void setOverrideDirMode(boolean overrideDirMode) {
        firePropertyChange(OVERRIDE_DIR_MODE, this.overrideDirMode, overrideDirMode);
        this.overrideDirMode = overrideDirMode;
    }

    /**
     * Merges the project-wide suffixes first and then this entry's suffixes into one
     * insertion-ordered set, so a suffix named in both lists appears once. With both flags false
     * the set is empty. Both lists are resolved before parsing.
     */
    public Set<String> collectSuffixes(boolean includeProjectExcludedSuffixes, boolean includeDirEntryExcludeSuffixes) {
        Set<String> result = new LinkedHashSet<>();
        if (includeProjectExcludedSuffixes) {
            addSuffixes(result, getFileSettings().getGlobalExcludeSuffixes(true));
        }
        if (includeDirEntryExcludeSuffixes) {
            addSuffixes(result, getExcludeSuffixes(true));
        }
        return result;
    }

    private void addSuffixes(Set<String> suffixes, String suffixCSVList) {
        StringTokenizer tok = new StringTokenizer(suffixCSVList, ",");
        while (tok.hasMoreElements()) {
            // Each comma-separated item loses its wildcards and surrounding blanks: " *.bak"
            // becomes "  .bak" and then ".bak". An empty list yields no tokens, while an item of
            // only "*" adds the empty string.
            suffixes.add(tok.nextToken().replace('*', ' ').trim());
        }
    }

    @Override
    protected void writeExtras(Element entryRoot) {
        super.writeExtras(entryRoot);

        // Own attributes come after those of FileEntry; each writeAttribute call gets the matching
        // DEFAULT_ constant alongside the value.
        writeAttribute(entryRoot, ENTRY_MODE, entryMode, DEFAULT_ENTRY_MODE);
        writeAttribute(entryRoot, SUB_DIRECTORY, subDirectory, DEFAULT_SUB_DIRECTORY);
        writeAttribute(entryRoot, EXCLUDE_SUFFIXES, excludeSuffixes, DEFAULT_EXCLUDE_SUFFIXES);
        writeAttribute(entryRoot, DIR_MODE, dirMode, DEFAULT_DIR_MODE);
        writeAttribute(entryRoot, OVERRIDE_DIR_MODE, overrideDirMode, DEFAULT_OVERRIDE_DIR_MODE);

        jreBundle.writeTo(entryRoot);
        excludedFiles.writeXml(entryRoot);
    }

    @Override
    protected void readExtras(Element entryRoot) {
        super.readExtras(entryRoot);

        // Each read falls back to the value already in the field. entryMode is read before the JRE
        // bundle check below, which depends on it.
        entryMode = (EntryMode) readAttribute(entryRoot, ENTRY_MODE, entryMode);
        subDirectory = readAttribute(entryRoot, SUB_DIRECTORY, subDirectory);
        excludeSuffixes = readAttribute(entryRoot, EXCLUDE_SUFFIXES, excludeSuffixes);
        dirMode = readAttribute(entryRoot, DIR_MODE, dirMode);
        overrideDirMode = readAttribute(entryRoot, OVERRIDE_DIR_MODE, overrideDirMode);

        excludedFiles.readXml(entryRoot);

        // The nested JRE bundle is read unless all of these hold: the entry mode is SUBDIR, the
        // project version is a non-empty string starting with a digit, and
        // VersionCheck.checkCompatible reports false for "5.0.9" against it. When the read is
        // skipped, jreBundle keeps the values it had.
        String version = getRoot().getVersion();
        if (getEntryMode() != EntryMode.SUBDIR ||
                version == null || version.isEmpty() || !Character.isDigit(version.charAt(0)) ||
                VersionCheck.checkCompatible("5.0.9", version)) {
            jreBundle.readFrom(entryRoot);
        }
    }
}
