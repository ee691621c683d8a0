/*
 * Builds the tree of files that goes into a media file, from the project's distribution settings
 * and from the projects merged into it. collectFiles first creates the mount-point directories of
 * the main project and then of each merged project. It then adds the file and directory entries,
 * merged projects before the main project, and removes excluded entries. Finally it fixes launcher
 * modes and indexes files by canonical path. Mount points inside a file-set root sit below a
 * top-level ".i4j_external_<id>" entry. Roots of merged projects are mapped by mergeFileSet onto
 * main-project roots or onto synthetic roots kept in mergedFileSets, which later lookups by ID
 * also search.
 */
package com.install4j.compiler.files;

import com.install4j.api.Util;
import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.InstallerCompiler;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.FileSettings;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.EntryMode;
import com.install4j.config.files.FileEntry;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.files.MergedFileSet;
import com.install4j.config.files.MountPoint;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.runtime.installer.platform.unix.LegacyUnixFileSystem;
import com.melmedor.BuildLogger;
import com.melmedor.AnsiFormatter;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.welneria.internal.io.ExcludeMatcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class FileCollector {

    /**
     * Supplies the logger, the build context, the feature check and the environment settings whose
     * items drive the exclusions.
     */
    private final MediaSetCompiler compiler;
    /**
     * Set once at construction; when true, isLocalToProject accepts every mount point without
     * checking external roots.
     */
    private boolean isInstallerBuild;

    /**
     * Filled by indexCanonicalFiles; keys are canonical source files, so tree entries reached
     * through different paths to the same source share one key and the last one put wins.
     */
    private HashMap<File, BundleEntry> canonicalFiles = new HashMap<>();
    /**
     * Message texts already logged by warnOnce, so each distinct text is warned about once per
     * collector.
     */
    private Set<String> reportedWarnings = new HashSet<>();
    /**
     * Synthetic roots created by mergeFileSet; findExternalRoot, findMergedFileSet and
     * applyExcludes search them alongside the configured roots.
     */
    private List<MergedFileSet> mergedFileSets = new ArrayList<>();
    /**
     * Counter behind merged IDs: the first merged set gets ".m1000", the next ".m1001", and so on.
     */
    private int nextMergedId = 1000;
    /**
     * Compared by identity, so only the very same root object is skipped on a second call.
     */
    private BundleEntry collectedRoot;
    /**
     * Prefix of the IDs that mergeFileSet assigns, followed by the counter value.
     */
    public static final String mergedIdPrefix = ".m";

    public FileCollector(MediaSetCompiler compiler) {
        this.compiler = compiler;
        isInstallerBuild = compiler instanceof InstallerCompiler;
    }

    /**
     * Adds the files of the distribution tree to the tree of a media file before it is built;
     * a tree is collected once.
     */
    public void addTo(BundleEntry bundleRoot) throws IOException, BuildException {
        collectFiles(bundleRoot);
    }

    public HashMap<File, BundleEntry> getCanonicalFiles() {
        return canonicalFiles;
    }

    public void collectFiles(BundleEntry bundleRoot) throws IOException, BuildException {
        // A different root object is collected afresh, but canonicalFiles and mergedFileSets keep
        // what earlier runs put there.
        if (collectedRoot == bundleRoot) {
            return;
        }
        collectedRoot = bundleRoot;
        BuildLogger logger = compiler.getLogger();
        logger.info("Collecting files:");
        logger.indent("  ");
        try {
            ProjectConfig project = getBuildContext().getProject();
            // Only merged projects selected by their merge-files flag contribute mount points and
            // entries.
            List<ProjectConfig> includedProjects = project.getApplicationSettings().getMergedProjects().getProjectConfigs(MergedProject::getMergeFiles);
            // Mount-point directories of all projects are created before any entry is placed, so
            // their mode labels exist first.
            addMountEntries(project.getFileSettings(), bundleRoot);
            for (ProjectConfig subProject : includedProjects) {
                addMountEntries(subProject.getFileSettings(), bundleRoot);
            }
            // Merged projects' entries go in before the main project's; assignSources settles
            // which entry becomes a file's source when several hit the same target.
            for (ProjectConfig subProject : includedProjects) {
                addFileSetEntries(bundleRoot, logger, subProject.getFileSettings());
            }
            addFileSetEntries(bundleRoot, logger, project.getFileSettings());
            // Exclusions come from the media set's environment settings; the main project supplies
            // the file-set roots to match.
            applyExcludes(bundleRoot, compiler.getProject(), project);
            // Runs after the exclusions, so only launchers still in the tree are looked at.
            applyDefaultPermissions(bundleRoot);
            // Indexed last, so the map reflects the tree after exclusions.
            indexCanonicalFiles(bundleRoot);
        } finally {
            // The finally keeps logger indentation balanced even when a BuildException aborts
            // collection.
            logger.outdent();
        }
    }

    /**
     * Recursive walk; an entry that is neither a directory nor a file is skipped together with
     * anything below it.
     */
    private void indexCanonicalFiles(BundleEntry bundleRoot) throws IOException {
        for (BundleEntry child : bundleRoot.getChildren()) {
            if (child.isDirectory()) {
                indexCanonicalFiles(child);
            } else if (child.isFile()) {
                canonicalFiles.put(child.getFile().getCanonicalFile(), child);
            }
        }
    }

    /**
     * For each entry returned by getEntries(true), places its files in the tree, logs their source
     * paths and then records the entry as their source.
     */
    private void addFileSetEntries(BundleEntry bundleRoot, BuildLogger logger, FileSettings fileSettings) throws IOException, BuildException {
        for (FileEntry fileEntry : fileSettings.getEntries(true)) {
            logger.indent("  ");
            try {
                Set<BundleEntry> files = collectEntries(fileEntry, bundleRoot, logger);
                List<File> copiedFiles = new ArrayList<>(files.size());
                for (BundleEntry bundleEntry : files) {
                    File file = bundleEntry.getFile();
                    // Entries without a source file are left out of the logged list.
                    if (file != null) {
                        copiedFiles.add(file);
                    }
                }
                // Sorting by File gives a stable log order regardless of the HashSet order.
                Collections.sort(copiedFiles);
                logger.indent("  ");
                try {
                    for (File file : copiedFiles) {
                        logger.verbose(file.getAbsolutePath());
                    }
                    // Inside both try blocks, so a conflict exception still leaves the logger
                    // outdented twice.
                    assignSources(files, fileEntry);
                } finally {
                    logger.outdent();
                }
            } finally {
                logger.outdent();
            }
        }
    }

    /**
     * Handles three forms of excluded path. ".i4j_fileset_" alone removes every top-level entry
     * not named with the ".i4j_external_" or ".install4j" prefix. ".i4j_fileset_<name>" removes
     * the external-root directories whose file set ID is <name>. Any other path is removed if the
     * tree has it.
     */
    public void applyExcludes(BundleEntry bundleRoot, MediaInstallerConfig mediaSetConfig, ProjectConfig defaultProjectConfig) {
        List<FileSetItem> excludedItems = mediaSetConfig.getEnvironmentSettings().getItems();
        for (FileSetItem excludedItem : excludedItems) {
            String excludedName = excludedItem.getPath(true);
            if (Objects.equals(excludedName, ".i4j_fileset_")) {
                // The entries are copied first so that removing them does not alter the collection
                // being streamed over.
                List<BundleEntry> entries = new ArrayList<>(bundleRoot.getEntries());
                entries.stream()
                        .filter(e -> !e.getName().startsWith(".i4j_external_"))
                        .filter(e -> !e.getName().startsWith(".install4j"))
                        .forEach(BundleEntry::remove);
            } else if (excludedName.startsWith(".i4j_fileset_")) {
                // For example, ".i4j_fileset_docs" yields "docs".
                String fileSetName = excludedName.substring(".i4j_fileset_".length());
                for (FileSetRef fileSetRef : defaultProjectConfig.getFileSettings().getRoots()) {
                    if (fileSetName.equals(fileSetRef.getFileSetId())) {
                        BundleEntry fileSetEntry = bundleRoot.findChild(".i4j_external_" + fileSetRef.getId());
                        // Only an existing directory entry is removed; a missing root is ignored.
                        if (fileSetEntry != null && fileSetEntry.isDirectory()) {
                            fileSetEntry.remove();
                        }
                    }
                }
                // Merged roots carry the file set ID already resolved against the main project, so
                // the same comparison applies to them.
                for (FileSetRef fileSetRef : mergedFileSets) {
                    if (fileSetName.equals(fileSetRef.getFileSetId())) {
                        BundleEntry fileSetEntry = bundleRoot.findChild(".i4j_external_" + fileSetRef.getId());
                        if (fileSetEntry != null && fileSetEntry.isDirectory()) {
                            fileSetEntry.remove();
                        }
                    }
                }
            } else {
                BundleEntry childEntry = bundleRoot.findChild(excludedName);
                if (childEntry != null) {
                    childEntry.remove();
                }
            }
        }
    }

    /**
     * Resolves each excluded item against the canonical source directory and makes it real, so it
     * compares equal to the toRealFile results in addDirectoryEntries.
     */
    private static Set<File> resolveExcludedFiles(File parentFile, DirEntry dirEntry, MediaSetCompiler context) {
        Set<File> result = new HashSet<>();
        for (FileSetItem fileSetItem : dirEntry.getExcludedFiles().getItems()) {
            String itemName = fileSetItem.getPath(true);
            File f = new File(parentFile, itemName);
            result.add(toRealFile(f));
        }
        return result;
    }

    /**
     * Resolves the path without following a final symbolic link; if that fails, for example
     * because the file does not exist, it only normalizes, turning "a/./b/../c" into "a/c".
     */
    private static File toRealFile(File f) {
        try {
            f = f.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS).toFile();
        } catch (Exception e) {
            f = f.toPath().normalize().toFile();
        }
        return f;
    }

    /**
     * Returns the tree entries created for one configured entry. The result is empty when the
     * mount point has no mapping or has an empty variable segment, when it is not local, when its
     * whole file set is excluded, when the path is blank, or when the source is missing and the
     * strategy is not ERROR.
     */
    private Set<BundleEntry> collectEntries(FileEntry entry, BundleEntry rootEntry, BuildLogger logger) throws IOException, BuildException {
        Set<BundleEntry> result;
        ProjectConfig project = (ProjectConfig) entry.getRoot();
        MountPoint mountPoint = project.getFileSettings().findMountPoint(entry.getMountPoint());
        String mapPath = resolveEntryKey(mountPoint);
        // mapPath is null when mergeFileSet found no matching file set in the main project.
        if (mapPath == null || hasEmptyPathSegment(mountPoint) || !isLocalToProject(mountPoint, project)) {
            return Collections.emptySet();
        }
        if (isFileSetEntry(mountPoint, project)) {
            return Collections.emptySet();
        }
        // Created before the path checks, so the mount directory is in the tree even when this
        // entry then adds nothing.
        BundleEntry parentEntry = rootEntry.getOrCreateChild(mapPath);
        BundleEntry childEntry;
        String path = entry.getFile(true);
        if (path.trim().isEmpty()) {
            logger.verbose("The path \"" + entry.getFile(false) + "\" resolves to an empty string and will be omitted.");
            return Collections.emptySet();
        }
        File f = PathUtils.resolveFile(path, project);
        // True when the target path starts with an excluded environment item path; a missing
        // source is then not reported.
        boolean isFileSetFile = isUnderFileSet(f.getName(), mapPath);
        logger.verbose("Copying " + f.getPath() + "(existing: " + f.exists() + ", excluded: " + isFileSetFile + ") to " + mapPath);
        MediaCompiler builder = getBuildContext();
        ProjectConfig rootProject = builder.getProject();
        if (!f.exists()) {
            if (!isFileSetFile) {
                String error = "The path \"" + path + "\" does not exist.";
                // IGNORE logs only at verbose level, WARN logs a keyed warning and ERROR aborts
                // the build.
                switch (rootProject.getFileSettings().getMissingFilesStrategy()) {
                    case IGNORE:
                        logger.verbose(AnsiFormatter.formatError(error));
                        break;
                    case WARN:
                        logger.warning(error, "missingDistributionFile");
                        break;
                    case ERROR:
                        throw new BuildException(error);
                }
            }
            return Collections.emptySet();
        }
        result = new HashSet<>();
        if (entry instanceof DirEntry) {
            DirEntry dirEntry = (DirEntry) entry;
            // Name and suffix patterns that ExcludeMatcher tests against every child during the
            // walk.
            Set<String> excludedNames = dirEntry.collectSuffixes(true, true);
            // The canonical directory is both the start of the walk and the root for the symlink
            // check.
            File canonicalSourceFile = f.getCanonicalFile();
            Set<File> excludedFiles = resolveExcludedFiles(canonicalSourceFile, dirEntry, compiler);
            // SUBDIR places the content below a named subdirectory of the mount directory;
            // otherwise it goes directly into the mount directory.
            if (dirEntry.getEntryMode() == EntryMode.SUBDIR) {
                childEntry = parentEntry.getOrCreateChild(dirEntry.getSubDirectory(true));
                String mode;
                // Mode precedence is the explicit override, then the source directory's own mode,
                // then the project's default directory mode when getFileMode returns null.
                if (dirEntry.isOverrideDirMode()) {
                    mode = dirEntry.getDirMode();
                } else {
                    mode = getFileMode(canonicalSourceFile);
                    if (mode == null) {
                        mode = getBuildContext().getProject().getFileSettings().getDefaultDirMode();
                    }
                }
                childEntry.addTreeEntry(new BundleEntry.TreeEntryLabel(mode));
            } else {
                childEntry = parentEntry;
            }
            // Fills result with every file and directory entry found below the source directory.
            addDirectoryEntries(canonicalSourceFile, canonicalSourceFile, childEntry, true, excludedNames, excludedFiles, result);
        } else if (entry instanceof FileEntry) {
            // A single-file entry whose path is a directory is an error rather than being copied.
            if (f.isDirectory()) {
                throw new IOException(f.getPath() + " is a directory and not a file.");
            }
            // The target name comes from the configured path's last segment; for example
            // "lib/app.jar" becomes "app.jar".
            BundleEntry bundleEntry = parentEntry.addFile(new File(path).getName(), f, getFileMode(f));
            result = Collections.singleton(bundleEntry);
        }
        return result;
    }

    private MediaCompiler getBuildContext() {
        return compiler.getCompilerContext();
    }

    /**
     * Tells whether the mount point's whole file set is excluded. A blank file set ID maps to
     * ".i4j_fileset_" and any other ID to ".i4j_fileset_" plus the root's file set ID. The name
     * must equal an environment item path exactly.
     */
    private boolean isFileSetEntry(MountPoint entry, ProjectConfig owner) {
        String fileSetId = entry.getFileSetId();
        String fileSetName;
        if (fileSetId.trim().isEmpty()) {
            fileSetName = ".i4j_fileset_";
        } else {
            FileSetRef fileSetRef = owner.getFileSettings().findRoot(fileSetId);
            fileSetName = ".i4j_fileset_" + fileSetRef.getFileSetId();
        }
        for (FileSetItem environmentItem : compiler.getProject().getEnvironmentSettings().getItems()) {
            if (fileSetName.equals(environmentItem.getPath(false))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the two with the platform separator; on Unix, "lib" and "a.jar" give "lib/a.jar".
     */
    private boolean isUnderFileSet(String fileName, String parentPath) {
        return matchesFileSetRoot(new File(parentPath, fileName).getPath());
    }

    private boolean matchesFileSetRoot(String path) {
        for (FileSetItem fileSetItem : compiler.getProject().getEnvironmentSettings().getItems()) {
            // A plain string-prefix test against each item path.
            if (path.startsWith(fileSetItem.getPath(false))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the mount path in slashes and resolves its variables; a variable that resolves to
     * nothing leaves "//", so "/${dir}/bin/" with an empty dir becomes "//bin/". A blank mount
     * path is never reported.
     */
    private boolean hasEmptyPathSegment(MountPoint mountPoint) {
        String mountPath = mountPoint.getPath(false);
        if (!mountPath.trim().isEmpty()) {
            String resolved = "/" + mountPath.replace(File.separatorChar, '/') + "/";
            if (mountPoint.getOwner().getPathResolver().resolve(resolved).contains("//")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates and labels the directory of each mount point. It skips mount points with empty
     * variable segments or no mapping. It also skips non-local ones, warning only when they are
     * not covered by an excluded file set.
     */
    private void addMountEntries(FileSettings fileSettings, BundleEntry rootEntry) throws BuildException {
        BuildLogger logger = compiler.getLogger();
        for (MountPoint mountPoint : fileSettings.getMountPoints()) {
            if (hasEmptyPathSegment(mountPoint)) {
                logger.verbose("mount point '" + mountPoint.getPath(false) + "' has an empty variable replacement. All contained entries will be omitted.");
                continue;
            }
            String entryKey = resolveEntryKey(mountPoint);
            if (entryKey == null)
                continue;
            ProjectConfig project = (ProjectConfig) fileSettings.getRoot();
            if (!isLocalToProject(mountPoint, project)) {
                if (matchesFileSetRoot(entryKey) || isFileSetEntry(mountPoint, project)) {
                    continue;
                }
                logger.warning("External roots cannot be included in an archive media set. Skipping these entries.",
                        "externalRootsSkippedForArchiveMediaFile");
                continue;
            }
            BundleEntry entry = rootEntry.getOrCreateChild(entryKey);
            // The external-root entry itself, with or without a trailing slash, gets no mode
            // label; only paths below it do.
            if (!isExternalRootPath(entryKey)) {
                // A null result from getOrCreateChild is reported as an invalid tree entry.
                if (entry == null) {
                    throw new BuildException("The entry \"" + mountPoint.getPath(false) + "\" in the file distribution tree is invalid.");
                }
                // Enabled mount points use their configured permissions, disabled ones the default
                // directory mode.
                entry.addTreeEntry(new BundleEntry.TreeEntryLabel(mountPoint.isEnabled() ? mountPoint.getPermissions() : fileSettings.getDefaultDirMode()));
            }
        }
    }

    /**
     * Installer builds always get true. Other builds get true unless the path lies in an external
     * root with a non-empty path; such a path is local only when the compiler supports that root.
     */
    private boolean isLocalToProject(MountPoint mountPoint, ProjectConfig project) throws BuildException {
        String entryKey = resolveEntryKey(mountPoint);
        if (entryKey != null && !isInstallerBuild && isExternalNonEmpty(entryKey, project)) {
            FileSetRef fileSetRef = findExternalRoot(entryKey, project);
            return fileSetRef != null && compiler.supportsFeature(fileSetRef);
        } else {
            return true;
        }
    }

    /**
     * Mount points outside any file-set root map to their own path. Those inside a root map to
     * ".i4j_external_<id>" plus their path, using the root's ID after merging, so root "r1" and
     * path "bin" give ".i4j_external_r1/bin" on Unix. The result is null when merging fails.
     */
    private String resolveEntryKey(MountPoint mountPoint) {
        FileSetRef fileSetRef = ((ProjectConfig) mountPoint.getOwner()).getFileSettings().findRoot(mountPoint.getFileSetId());
        if (fileSetRef == null) {
            return mountPoint.getPath(true);
        } else {
            fileSetRef = mergeFileSet(fileSetRef);
            return fileSetRef == null ? null : ".i4j_external_" + fileSetRef.getId() + File.separatorChar + mountPoint.getPath(true);
        }
    }

    /**
     * Roots of the main project come back unchanged. For a merged project's root, the file set
     * name is resolved in the main project; if there is none, the call warns once and returns
     * null. Otherwise it reuses a main-project root with the same path and name, then a merged set
     * with both, and only then creates one, so repeated calls return the same object.
     */
    public FileSetRef mergeFileSet(FileSetRef fileSetRef) {
        MediaCompiler builder = getBuildContext();
        ProjectConfig rootProject = builder.getProject();

        FileSettings settings = ((ProjectConfig) fileSetRef.getOwner()).getFileSettings();
        if (settings == rootProject.getFileSettings()) {
            return fileSetRef;
        }

        String fileSetName = settings.resolveFileSetId(fileSetRef.getFileSetId(), rootProject);
        if (fileSetName == null) {
            warnOnce("No file set with name \"" + settings.findFileSet(fileSetRef.getFileSetId()).getConfiguredName(false) + "\" defined in main project. No files from this set will be merged from project " + ((ProjectConfig) settings.getRoot()).getApplicationSettings().getFullName(true), "missingFileSetInMergedProject");
            return null;
        }
        FileSetRef existingFileSet = rootProject.getFileSettings().findRootByPathAndId(fileSetRef.getPath(false), fileSetName);
        if (existingFileSet != null) {
            return existingFileSet;
        }

        for (FileSetRef mergedFileSet : mergedFileSets) {
            if (mergedFileSet.getFileSetId().equals(fileSetName) && mergedFileSet.getPath(false).equals(fileSetRef.getPath(false))) {
                return mergedFileSet;
            }
        }
        // Owned by the main project and remembering the merged project as its source; the ID is,
        // for example, ".m1000".
        MergedFileSet mergedFileSet = new MergedFileSet(rootProject, mergedIdPrefix + (nextMergedId++), (ProjectConfig) fileSetRef.getOwner());
        mergedFileSet.setFileSetId(fileSetName);
        mergedFileSet.setPath(fileSetRef.getPath(false));
        mergedFileSets.add(mergedFileSet);
        return mergedFileSet;
    }

    /**
     * Keyed on the message text; messageKey is only passed to the logger.
     */
    private void warnOnce(String message, String messageKey) {
        if (reportedWarnings.add(message)) {
            compiler.getLogger().warning(message, messageKey);
        }
    }

    /**
     * For a directory with no source, only a DirEntry adds a mode label, and uninstall mode NEVER
     * is recorded with it. For a file, a single-file entry replaces a directory entry as source
     * whatever the order. Two entries of the same kind on one file raise a BuildException.
     */
    private void assignSources(Set<BundleEntry> entries, FileEntry source) throws BuildException {
        for (BundleEntry bundleEntry : entries) {
            String path = bundleEntry.getPath();
            if (bundleEntry.isDirectory()) {
                if (bundleEntry.getSource() == null && source instanceof DirEntry) {
                    DirEntry dirEntry = (DirEntry) source;
                    String mode = dirEntry.getDirModeFor(bundleEntry);
                    if (source.getUninstallMode() == UninstallMode.NEVER) {
                        bundleEntry.addTreeEntry(new BundleEntry.TreeEntryUninstall(mode, UninstallMode.NEVER));
                    } else {
                        bundleEntry.addTreeEntry(new BundleEntry.TreeEntryLabel(mode));
                    }
                }
            } else {
                FileEntry oldSource = (FileEntry) bundleEntry.getSource();
                if (oldSource != null) {
                    if (oldSource instanceof DirEntry && !(source instanceof DirEntry)) {
                        bundleEntry.setSource(source);
                    } else if (!(oldSource instanceof DirEntry) && source instanceof DirEntry) {
                        // noop
                    } else {
                        throw new BuildException("Invalid multiple inclusion of " + path + " from " + oldSource.getFile(true) + " and " + source.getFile(true));
                    }
                } else {
                    bundleEntry.setSource(source);
                }
            }
        }
    }

    /**
     * For each external launcher found in the tree, a directory-entry source whose mode lacks a
     * leading "7" (such as "644") is replaced by a new file entry with mode "755". A launcher with
     * no source gets such an entry too; other launchers stay as they are.
     */
    private void applyDefaultPermissions(BundleEntry bundleRoot) throws IOException, BuildException {
        ProjectConfig project = getBuildContext().getProject();
        for (LauncherConfig launcher : project.getLauncherSettings().getItems()) {
            if (launcher.isExternal()) {
                // Launcher paths use '/', converted to the platform separator for findEntry.
                String relativeLauncherPath = ConfigPathResolver.resolveLauncherPath(launcher, compiler).replace('/', File.separatorChar);
                BundleEntry launcherEntry = bundleRoot.findEntry(relativeLauncherPath);
                if (launcherEntry != null) {
                    if (launcherEntry.getSource() instanceof DirEntry && !(((DirEntry) launcherEntry.getSource()).getModeFor(launcherEntry).startsWith("7"))) {
                        launcherEntry.setSource(new FileEntry(((DirEntry) launcherEntry.getSource()).getRoot()).setMode("755"));
                    } else if (launcherEntry.getSource() == null) {
                        launcherEntry.setSource(new FileEntry(project).setMode("755"));
                    }
                }
            }
        }
    }

    /**
     * True only for a path inside an external root whose configured path is non-empty.
     */
    private boolean isExternalNonEmpty(String mapPath, ProjectConfig project) throws BuildException {
        FileSetRef externalRoot = findExternalRoot(mapPath, project);
        if (externalRoot != null) {
            return !externalRoot.getPath(false).isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Takes the ID between the prefix and the first slash of either kind, so
     * ".i4j_external_r1\bin" gives "r1". It looks in the given project's roots, then in the merged
     * sets, then in the compiler's project config, and throws if all fail. It returns null for a
     * path without the prefix.
     */
    public FileSetRef findExternalRoot(String mapPath, ProjectConfig project) throws BuildException {
        if (mapPath.startsWith(".i4j_external_")) {
            int slashPos = mapPath.replace('\\', '/').indexOf('/');
            if (slashPos == -1) {
                slashPos = mapPath.length();
            }
            String fileSetId = mapPath.substring(".i4j_external_".length(), slashPos);
            FileSetRef externalRoot = project.getFileSettings().findRoot(fileSetId);
            if (externalRoot == null) {
                externalRoot = findMergedById(fileSetId);
            }
            if (externalRoot == null) {
                externalRoot = compiler.getProjectConfig().getFileSettings().findRoot(fileSetId);
            }
            if (externalRoot == null) {
                throw new BuildException("Root config with ID " + fileSetId + " not found");
            }
            return externalRoot;
        } else {
            return null;
        }
    }

    private FileSetRef findMergedById(String fileSetId) {
        for (MergedFileSet mergedFileSet : mergedFileSets) {
            if (mergedFileSet.getId().equals(fileSetId)) {
                return mergedFileSet;
            }
        }
        return null;
    }

    /**
     * True for the root itself, such as ".i4j_external_r1" or ".i4j_external_r1/", and false for
     * ".i4j_external_r1/bin".
     */
    public static boolean isExternalRootPath(String mapPath) {
        int slashPos = mapPath.replace('\\', '/').indexOf('/');
        return mapPath.startsWith(".i4j_external_") && (slashPos == -1 || slashPos == mapPath.length() - 1);
    }

    /**
     * Turns an external path into the form "[set name]/root path/rest", adding "[merged from
     * project]" for merged roots. With set "Docs", root path "ext" and rest "a.txt" this gives
     * "[Docs]/ext/a.txt". Other paths only get '/' separators.
     */
    public String toReadablePath(String mapPath) {
        mapPath = mapPath.replace('\\', '/');
        if (mapPath.startsWith(".i4j_external_")) {
            int slashPos = mapPath.indexOf('/');
            if (slashPos != -1) {
                String fileSetId = mapPath.substring(".i4j_external_".length(), slashPos);
                String restPath = mapPath.substring(slashPos + 1);
                FileSetRef fileSetRef = getBuildContext().getProject().getFileSettings().findRoot(fileSetId);
                if (fileSetRef == null) {
                    fileSetRef = findMergedFileSet(fileSetId);
                }
                String externalPath = fileSetRef.getPath(true).replace('\\', '/');
                String name = fileSetRef.getFileSetId();
                StringBuilder sb = new StringBuilder();
                if (!name.isEmpty()) {
                    sb.append('[').append(((ProjectConfig) fileSetRef.getOwner()).getFileSettings().findFileSet(name).getConfiguredName(false)).append(']');
                    if (!externalPath.isEmpty()) {
                        sb.append("/");
                    }
                }
                sb.append(externalPath);
                // Adds a separator unless the root path already ends with one.
                if (!externalPath.endsWith("/")) {
                    sb.append('/');
                }
                sb.append(restPath);
                if (fileSetRef instanceof MergedFileSet) {
                    sb.append(" [merged from ").append(((MergedFileSet) fileSetRef).getSource().getApplicationSettings().getFullName(true)).append("]");
                }
                return sb.toString();
            }
        }
        return mapPath;
    }

    /**
     * Same lookup as findMergedById, searching only the merged sets.
     */
    public FileSetRef findMergedFileSet(String fileSetId) {
        for (FileSetRef mergedFileSet : mergedFileSets) {
            if (mergedFileSet.getId().equals(fileSetId)) {
                return mergedFileSet;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers also see sets merged later.
     */
    public List<MergedFileSet> getMergedFileSets() {
        return mergedFileSets;
    }

    /**
     * Recursively adds each child of dir under parent and returns the summed lengths of the files
     * added. Children are skipped when they are excluded real files, when ExcludeMatcher matches
     * their name, or when they are links back into the copied root. A directory that cannot be
     * listed adds nothing.
     */
    private long addDirectoryEntries(File canonicalRoot, File dir, BundleEntry parent, boolean subDirectories, Collection<String> excludedNames, Collection<File> excludedFiles, Set<BundleEntry> result) {
        File[] subFiles = dir.listFiles();
        if (subFiles == null) {
            return 0L;
        }
        long totalSize = 0;
        for (File child : subFiles) {
            File f = new File(dir, child.getName());
            // The real path is used for exclusion matching, for recursion and as the tree entry's
            // source file.
            File realFile = toRealFile(f);

            if ((excludedFiles != null && excludedFiles.contains(realFile))
                    || ExcludeMatcher.isExcluded(realFile, excludedNames))
                continue;

            // A link into the root is skipped because the walk reaches its target directly; this
            // also stops a link to an ancestor from recursing without end.
            if (isSymlinkIntoRoot(canonicalRoot, realFile))
                continue;

            if (realFile.isDirectory() && subDirectories) {
                BundleEntry dirEntry = parent.addDirectory(realFile.getName(), realFile, getFileMode(realFile));
                result.add(dirEntry);
                totalSize += addDirectoryEntries(canonicalRoot, realFile, dirEntry, true, excludedNames, excludedFiles, result);
            } else {
                BundleEntry fileEntry = parent.addFile(realFile.getName(), realFile, getFileMode(realFile));
                result.add(fileEntry);
                totalSize += realFile.length();
            }
        }
        return totalSize;
    }

    // True for a symbolic link whose target lies inside the given root directory.
    private boolean isSymlinkIntoRoot(File canonicalRoot, File fileToCheck) {
        // The skip-existing-files setting or the "dirEntryFollowAllSymlinks" variable turns the
        // check off, so every link is followed.
        if (compiler.isSkipExistingFiles() || getBuildContext().getBooleanVariable("dirEntryFollowAllSymlinks", false))
            return false;
        Path fileToCheckPath = fileToCheck.toPath();
        if (!Files.isSymbolicLink(fileToCheckPath))
            return false;

        try {
            Path symlinkTarget = Files.readSymbolicLink(fileToCheckPath);
            if (symlinkTarget == null)
                return false;
            // A relative target is resolved against the link's directory: link "root/a/l" to
            // "../b" becomes "root/a/../b", canonically "root/b", which is inside the root.
            if (!symlinkTarget.isAbsolute()) {
                Path fileToCheckParent = fileToCheckPath.getParent();
                symlinkTarget = fileToCheckParent.resolve(symlinkTarget);
            }
            return symlinkTarget.toFile().getCanonicalFile().toPath().startsWith(canonicalRoot.getCanonicalFile().toPath());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null for a null file, on Windows, when the project's preserve mode is off, for a negative converted
     * mode, or when reading the permissions fails; otherwise the converted mode as octal text.
     */
    @Nullable
    public String getFileMode(@Nullable File f) {
        if (f == null || Util.isWindows() || !getBuildContext().getProject().getFileSettings().isPreserveMode())
            return null;
        try {
            // Builds the symbolic form, such as "rwxr-xr-x", and converts it; a converted value of
            // 0755 (decimal 493) is returned as "755".
            int mode = LegacyUnixFileSystem.fromJavaTypeMode(PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
            return mode < 0 ? null : Integer.toOctalString(mode);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
