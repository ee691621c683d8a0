package com.melmedor.config.settings;

import com.welneria.internal.classtree.ClasspathList;
import com.welneria.internal.classtree.DirectoryClasspathEntry;
import com.welneria.internal.classtree.JarEntry;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.melmedor.launcher.PathUtils;

import java.io.File;
import java.util.List;

/**
 * Collects archives, directories and the archives of scanned directories from path entries, with
 * their paths resolved against the project of each entry. Entries whose paths are only known when
 * the launcher runs, such as environment variables, are left out.
 */
public class ClasspathBase implements EntryCollector {

    @Override
    public ClasspathList collectEntries(ClasspathMode mode, List<RootedConfig> configs) {
        ClasspathList classpathList = new ClasspathList();
        for (RootedConfig config : configs) {
            if (config instanceof ArchiveConfig archive) {
                addFileEntry(archive, classpathList);
            } else if (config instanceof DirectoryScanConfig directoryScan) {
                addFolderEntries(directoryScan, classpathList);
            } else if (config instanceof DirectoryConfig directory) {
                addDirectoryEntry(directory, classpathList);
            }
        }
        return classpathList;
    }

    protected void addFileEntry(ArchiveConfig archive, ClasspathList classpathList) {
        JarEntry jarEntry = new JarEntry();
        jarEntry.setPath(PathUtils.resolveFile(archive.getPath(true), archive).getPath());
        classpathList.addEntry(jarEntry);
    }

    protected void addDirectoryEntry(DirectoryConfig directory, ClasspathList classpathList) {
        DirectoryClasspathEntry directoryEntry = new DirectoryClasspathEntry();
        directoryEntry.setPath(PathUtils.resolveFile(directory.getPath(true), directory).getPath());
        classpathList.addEntry(directoryEntry);
    }

    /**
     * Only the JAR and ZIP files directly in the directory are added, not those in subdirectories.
     */
    protected void addFolderEntries(DirectoryScanConfig directoryScan, ClasspathList classpathList) {
        File[] files = PathUtils.resolveFile(directoryScan.getPath(true), directoryScan).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
                JarEntry jarEntry = new JarEntry();
                jarEntry.setPath(file.getPath());
                classpathList.addEntry(jarEntry);
            }
        }
    }
}
