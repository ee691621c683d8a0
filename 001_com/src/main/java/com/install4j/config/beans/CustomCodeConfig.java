/*
 * Holds a project's custom code entries (single class files, directories, scanned directories,
 * archives and resources), reads and writes them as XML, and builds URL class loaders from them.
 * collectEntries joins the project's own entries with the custom resources of each merged project,
 * and both loaders are built from that joined list. activateClassLoader lazily creates a loader
 * that puts directories on the class path as they are, and installs it as the calling thread's
 * context loader. getCachedClassLoader keeps a second loader that packs directories into a
 * temporary jar. resetClassLoader hands threads back to the startup context loader before dropping
 * both loaders, and reloadIfChanged calls it when the entries differ from those the loader was
 * built from.
 */
package com.install4j.config.beans;

import com.melmedor.BuildLogger;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.settings.StaticMembersConfig;
import com.melmedor.launcher.PathUtils;
import com.welneria.internal.io.ExcludeMatcher;
import com.install4j.archive.ArchiveTask;
import com.install4j.archive.zip.ZipArchiveWriter;
import com.install4j.compiler.archive.ArchiveUtil;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.customcode.CustomCodeSelector;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.jdom2.Element;

/**
 * The configuration of resources that are included in custom code, together with the class loaders
 * that are built from these resources.
 */
public class CustomCodeConfig extends RootedConfig {

    public static class FileEntry extends FileLocation {
        public FileEntry(TransformableConfig root) {
            super(root, FILE_ELEMENT);
        }
    }

    public static class DirectoryEntry2 extends FileLocation {
        public DirectoryEntry2(TransformableConfig root) {
            super(root, DIRECTORY_ELEMENT);
        }
    }

    public static class ScanDirectoryEntry extends FileLocation {
        public ScanDirectoryEntry(TransformableConfig root) {
            super(root, SCAN_DIRECTORY_ELEMENT);
        }

        /**
         * Returns one File per matching name inside the resolved directory. Returns null when the
         * directory cannot be listed, since File.list yields null for a missing path, a
         * non-directory or an I/O error.
         */
        public File[] getFiles() {
            File directory = getDirectory();
            String[] list = listJarAndZipNames();
            if (list == null) return null;
            File[] result = new File[list.length];
            for (int i = 0; i < list.length; i++) {
                result[i] = new File(directory, list[i]);
            }
            return result;
        }

        public String[] listJarAndZipNames() {
            // The test is a case-insensitive suffix check on the name alone, so Lib.JAR and
            // tools.zip both match; subdirectories are not descended into.
            return getDirectory().list((dir, name) -> {
                name = name.toLowerCase();
                return name.endsWith("jar") || name.endsWith("zip");
            });
        }

        private File getDirectory() {
            // Resolves the configured location against the project root, the same way
            // buildClassPath resolves the other entry kinds.
            return PathUtils.resolveFile(resolve("."), getRoot());
        }
    }

    public static class ArchiveEntry extends FileLocation {
        public ArchiveEntry(TransformableConfig root) {
            super(root, ARCHIVE_ELEMENT);
        }
    }

    public static class ResourceEntry extends FileLocation {
        public ResourceEntry(TransformableConfig root) {
            super(root, RESOURCE_ELEMENT);
        }
    }

    /**
     * A URL class loader whose class path comes from a list of entries; it keeps clones of those
     * entries so callers can tell whether the configuration has changed since it was built.
     */
    public static class CustomCodeClassLoader extends URLClassLoader {
        private static int instanceCount = 0;

        /**
         * Synchronized so that loaders constructed at the same time get distinct ids; the first
         * loader gets 1.
         */
        private static synchronized int nextInstanceId() {
            return ++instanceCount;
        }

        private int id = nextInstanceId();
        private List<FileLocation> entries;

        /**
         * Order matters: the temporary jar of packed class files comes first, so URLClassLoader
         * searches it before the other entries. FileEntry and ResourceEntry are never added
         * directly, and DirectoryEntry2 is added only when packageDirectories is false. A
         * ScanDirectoryEntry expands to one URL per jar or zip it contains; every other entry
         * becomes one URL. A MalformedURLException drops only that entry.
         */
        private static URL[] buildClassPath(List<FileLocation> entries, boolean packageDirectories) {
            List<URL> result = new ArrayList<>(entries.size());
            File tempFile = createJarFile(entries, packageDirectories);
            if (tempFile != null) {
                try {
                    result.add(tempFile.toURI().toURL());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            for (FileLocation configEntry : entries) {
                try {
                    if (configEntry instanceof FileEntry || configEntry instanceof ResourceEntry || (packageDirectories && configEntry instanceof DirectoryEntry2)) {
                        continue;
                    }

                    if (configEntry instanceof ScanDirectoryEntry scanDirectoryConfigEntry) {
                        File[] files = scanDirectoryConfigEntry.getFiles();
                        if (files != null) {
                            for (File file : files) {
                                result.add(file.toURI().toURL());
                            }
                        }
                    } else {
                        result.add(PathUtils.resolveFile(configEntry.resolve("."), configEntry).toURI().toURL());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            return result.toArray(new URL[0]);
        }

        // Packs single class files (and directories if requested) into a temporary jar file
        private static File createJarFile(List<FileLocation> entries, boolean packageDirectories) {
            File tempFile;
            File packageDir = null;
            try {
                // Created in the default temp directory and removed when the JVM exits; the
                // staging directory beside it takes the same name plus a .dir suffix.
                tempFile = File.createTempFile("i4j", ".jar", null);
                tempFile.deleteOnExit();
                packageDir = new File(tempFile.getAbsolutePath() + ".dir");
                packageDir.mkdir();

                for (FileLocation configEntry : entries) {
                    try {
                        // Only FileEntry items are staged here; copyClassFile puts each class file
                        // into its package path under packageDir.
                        if (configEntry instanceof FileEntry) {
                            copyClassFile(PathUtils.resolveFile(configEntry.resolve("."), configEntry), packageDir, BuildLogger.DEFAULT);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                ArchiveTask.CancelCheck cancelled = () -> false;
                ZipArchiveWriter zipWriter = new ZipArchiveWriter(tempFile, 0, 0, cancelled, BuildLogger.DEFAULT, null);
                // Adds the staged tree at the jar root, so com/foo/Bar.class inside packageDir
                // becomes the jar entry com/foo/Bar.class.
                ArchiveUtil.addDirectory(zipWriter, packageDir, "", true, cancelled, '/');

                if (packageDirectories) {
                    for (FileLocation configEntry : entries) {
                        // Directory contents also go to the jar root, so each packed directory is
                        // treated as a class path root.
                        if (configEntry instanceof DirectoryEntry2) {
                            ArchiveUtil.addDirectory(zipWriter, PathUtils.resolveFile(configEntry.resolve("."), configEntry),
                                    "", true, cancelled, '/');
                        }
                    }
                }
                zipWriter.finish();

                // With no class files and no packed directories the jar has no entries, so null is
                // returned and buildClassPath adds no jar URL; the empty temp file is left for
                // deleteOnExit.
                if (zipWriter.getEntryCount() > 0) {
                    return tempFile;
                } else {
                    return null;
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The staging copy is removed on success and on failure alike; packageDir is null
                // only if createTempFile itself threw.
                if (packageDir != null) {
                    ExcludeMatcher.deleteDirectory(packageDir);
                }
            }

            return null;
        }

        public CustomCodeClassLoader(List<FileLocation> entries, boolean packageDirectories) {
            super(buildClassPath(entries, packageDirectories));
            // Keeps clones of the entries as they were at construction, for matchesEntries to
            // compare against.
            this.entries = copyEntries(entries);
        }

        public int getId() {
            return id;
        }

        /**
         * Compares with List.equals: the lists must have the same size and be equal pair by pair
         * in order, so the same entries in a different order count as a change.
         */
        public boolean matchesEntries(List<FileLocation> otherEntries) {
            return entries.equals(otherEntries);
        }

        private List<FileLocation> copyEntries(List<FileLocation> entries) {
            List<FileLocation> entryCopy = new ArrayList<>(entries.size());
            for (FileLocation entry : entries) {
                entryCopy.add((FileLocation) entry.clone());
            }
            return entryCopy;
        }
    }

    /**
     * For a .class file, reads the class name from its bytecode and copies the file into the
     * matching package directory below targetRoot, so a file declaring com.foo.Bar goes to
     * targetRoot/com/foo/Bar.class. Sibling files that start with the base name plus $
     * (Bar$1.class, Bar$Inner.class) are copied alongside it. Classes in the default package and
     * non-class files are copied straight into targetRoot.
     */
    public static void copyClassFile(File classFile, File targetRoot, BuildLogger log) throws IOException {
        File target = targetRoot;
        String targetName = classFile.getName();
        if (targetName.toLowerCase().endsWith(".class")) {
            try {
                String className = ClassFileReader.readFromFile(classFile).getThisClassName().replace('.', '/');
                // An index above 0 means the class is in a named package; for com/foo/Bar the root
                // path becomes com/foo.
                if (className.indexOf('/') > 0) {
                    String rootPath = className.substring(0, className.lastIndexOf('/'));
                    log.verbose("root path for this class is " + rootPath);
                    target = new File(target, rootPath);
                    target.mkdirs();
                }
            } catch (InvalidByteCodeException e) {
                // When the bytecode cannot be parsed, this warning is logged and target stays at
                // targetRoot for the copies that follow.
                log.warning(classFile.getAbsolutePath() + " is not a valid class file. It will not be " +
                        "added to the custom code jar file.", "customCodeInvalidClassFile");
            }
            // Strips the six characters of .class, so Bar.class gives the prefix Bar$.
            String innerClassMatchPrefix = targetName.substring(0, targetName.length() - 6) + "$";
            // listFiles returns null when the parent directory cannot be read; in that case only
            // the class file itself is copied.
            File[] outerClassCandidates = classFile.getParentFile().listFiles();
            if (outerClassCandidates != null) {
                for (File file : outerClassCandidates) {
                    if (!file.isDirectory()) {
                        if (file.getName().startsWith(innerClassMatchPrefix)) {
                            log.verbose("found inner class " + file.getName());
                            ExcludeMatcher.copyFile(file, new File(target, file.getName()));
                        }
                    }
                }
            }
        }
        ExcludeMatcher.copyFile(classFile, new File(target, targetName));

    }

    private static final String CUSTOM_CODE_ELEMENT = "customCode";
    private static final String STATIC_MEMBERS_ELEMENT = "staticMembers";
    private static final String FILE_ELEMENT = "file";
    private static final String DIRECTORY_ELEMENT = "directory";
    private static final String SCAN_DIRECTORY_ELEMENT = "scanDirectory";
    private static final String ARCHIVE_ELEMENT = "archive";
    private static final String RESOURCE_ELEMENT = "resource";

    /**
     * Captured once, when this class is initialized, from whichever thread loads it;
     * restoreContextClassLoader resets threads to this loader.
     */
    private static final ClassLoader ORIGINAL_CLASS_LOADER = Thread.currentThread().getContextClassLoader();

    private StaticMembersConfig staticMembers;
    /**
     * The project's own entries; collectEntries copies them into a new list and adds the merged
     * projects' resources there, leaving this list unchanged.
     */
    private List<FileLocation> entries;

    /**
     * The loader that activateClassLoader hands out and installs as context loader; it is null
     * until the first activation and after each reset.
     */
    private CustomCodeClassLoader classLoader;
    /**
     * The loader with directories packed into a jar; getCachedClassLoader builds it on demand,
     * apart from classLoader.
     */
    private CustomCodeClassLoader cachedClassLoader;

    /**
     * Set while resetClassLoader runs; synchronized methods are reentrant, so this flag is what
     * stops a nested reset on the same thread.
     */
    private boolean reloading;

    /**
     * Threads that activated the loader; the weak keys let finished threads drop out without being
     * removed explicitly.
     */
    private final Set<Thread> threads = Collections.newSetFromMap(new WeakHashMap<>());

    public CustomCodeConfig(TransformableConfig transformableConfig) {
        super(transformableConfig);
        staticMembers = new StaticMembersConfig(transformableConfig, STATIC_MEMBERS_ELEMENT);
        entries = new ArrayList<>();
    }

    public StaticMembersConfig getStaticMembers() {
        return staticMembers;
    }


    public List<FileLocation> getEntries() {
        return entries;
    }

    /**
     * Own entries come first, then the custom resources of each merged project in order. If
     * reading the merged projects throws an IOException, it is printed and the entries gathered so
     * far are returned.
     */
    public List<FileLocation> collectEntries() {
        List<FileLocation> result = new ArrayList<>(entries);
        try {
            for (ProjectConfig config : ((ProjectConfig) this.getRoot()).getApplicationSettings().getMergedProjects().getProjectConfigs()) {
                result.addAll(config.getInstallerGuiConfig().getCustomResources().getEntries());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized void clearCachedClassLoader() {
        cachedClassLoader = null;
    }

    public synchronized CustomCodeClassLoader getCachedClassLoader() {
        List<FileLocation> entries = collectEntries();
        // Rebuilds when there is no cached loader or the collected entries no longer equal its
        // snapshot, so each rebuild also creates a new temporary jar.
        if (cachedClassLoader == null || !cachedClassLoader.matchesEntries(entries)) cachedClassLoader = new CustomCodeClassLoader(entries, true);
        return cachedClassLoader;
    }

    public synchronized CustomCodeClassLoader activateClassLoader() {
        // Runs first so that a loader built from stale entries is reset before it could be handed
        // out again.
        reloadIfChanged();
        if (classLoader == null) {
            classLoader = new CustomCodeClassLoader(collectEntries(), false);
        }
        // Recording the thread lets a later reset hand it back to the original loader.
        threads.add(Thread.currentThread());
        Thread.currentThread().setContextClassLoader(classLoader);

        return classLoader;
    }

    public synchronized void resetClassLoader() {
        // Returns at once when prepareReload or finishReload leads back here on the same thread.
        if (reloading) {
            return;
        }

        // Must run before classLoader is cleared, because restoreContextClassLoader matches
        // threads against the current classLoader; after clearing, no thread would match.
        restoreContextClassLoaders();
        reloading = true;
        try {
            InstallerGuiConfig installerGuiConfig = ((ProjectConfig) this.getRoot()).getInstallerGuiConfig();
            installerGuiConfig.prepareReload();

            // invalidate the BeanInfo cache
            java.beans.Introspector.flushCaches();

            classLoader = null;
            cachedClassLoader = null;

            installerGuiConfig.finishReload();
        } finally {
            reloading = false;
        }
    }

    /**
     * Covers the registered threads, which may belong to other groups, and then every live thread
     * in the caller's thread group.
     */
    private void restoreContextClassLoaders() {
        for (Thread thread : threads) {
            restoreContextClassLoader(thread);
        }
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        // activeCount is only an estimate: unused array slots stay null, which
        // restoreContextClassLoader skips, and threads beyond the array length are not visited.
        Thread[] threads = new Thread[threadGroup.activeCount()];
        threadGroup.enumerate(threads);
        for (Thread thread : threads) {
            restoreContextClassLoader(thread);
        }
    }

    private void restoreContextClassLoader(Thread thread) {
        // Only threads whose context loader is the current classLoader are changed; threads using
        // any other loader keep it.
        if (thread != null && thread.getContextClassLoader() != null && thread.getContextClassLoader().equals(classLoader)) {
            thread.setContextClassLoader(ORIGINAL_CLASS_LOADER);
        }
    }


    /**
     * Not synchronized itself; activateClassLoader calls it while holding the lock. It checks only
     * the activated loader, not the cached one, and does nothing before the first activation.
     */
    public void reloadIfChanged() {
        if (classLoader != null && !classLoader.matchesEntries(collectEntries())) {
            resetClassLoader();
        }
    }

    @Override
    public void write(Element element) {
        staticMembers.writeTo(element);
        Element customCodeElement = new Element(CUSTOM_CODE_ELEMENT);
        for (FileLocation entry : entries) {
            entry.write(customCodeElement);
        }
        addElement(customCodeElement, element);
    }

    @Override
    public void read(Element element) {
        Element staticMembersElement = element.getChild(STATIC_MEMBERS_ELEMENT);
        if (staticMembersElement != null) {
            staticMembers.readFrom(staticMembersElement);
        }

        // Entries are replaced, not merged, and children with an unknown element name give no
        // entry and are skipped. When there is no staticMembers child, the static members keep
        // their current values.
        entries.clear();
        Element customCodeElement = element.getChild(CUSTOM_CODE_ELEMENT);
        if (customCodeElement != null) {
            for (Object child : customCodeElement.getChildren()) {
                Element entryElement = (Element) child;
                FileLocation entry = parseEntry(entryElement);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
    }

    private FileLocation parseEntry(Element entryElement) {
        FileLocation result = createEntryForElement(entryElement);
        if (result != null) {
            result.read(entryElement);
        }
        return result;
    }

    /**
     * Maps each known XML element name to its entry type; any other name yields null.
     */
    private FileLocation createEntryForElement(Element entryElement) {
        FileLocation result;
        switch (entryElement.getName()) {
            case FILE_ELEMENT -> result = new FileEntry(getRoot());
            case DIRECTORY_ELEMENT -> result = new DirectoryEntry2(getRoot());
            case SCAN_DIRECTORY_ELEMENT -> result = new ScanDirectoryEntry(getRoot());
            case ARCHIVE_ELEMENT -> result = new ArchiveEntry(getRoot());
            case RESOURCE_ELEMENT -> result = new ResourceEntry(getRoot());
            default -> result = null;
        }
        return result;
    }

    /**
     * Rewrites the location of each own entry with ProjectConfig.relativizePath for the move from
     * oldDir to dir; the resources of merged projects are not touched.
     */
    public void copyEntries(File oldDir, File dir) {
        for (FileLocation fileLocation : getEntries()) {
            fileLocation.setLocation(ProjectConfig.relativizePath(fileLocation.getLocation(false), oldDir, dir));
        }
    }

    public void writeSummary(PrintWriter out) {
        HtmlReport.writeTable(out, new String[][]{{"Custom code &amp; Resources", getSummary()}});
    }

    private String getSummary() {
        return HtmlReport.renderListToHtml(getEntries(), new CustomCodeSelector.CustomCodeCellRenderer(this::getRoot), true);
    }

    /**
     * Checks the collected list, so a file or directory entry from a merged project also counts.
     */
    public boolean hasFileOrDirectoryEntries() {
        for (FileLocation configEntry : collectEntries()) {
            if (configEntry instanceof FileEntry || configEntry instanceof DirectoryEntry2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands threads back to the original loader but keeps the loaders themselves.
     */
    public synchronized void releaseThreads() {
        restoreContextClassLoaders();
    }
}
