package com.install4j.compiler.files;

import com.welneria.internal.classpath.ClassPath;
import com.welneria.internal.classpath.ClassPathEntry;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.cache.ArchiveCache;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Puts the class and module path of a launcher on a class path for the analysis of the runtime:
 * jar files, class folders (unpacked jars) and the archives of scanned directories. Entries whose
 * file does not exist are skipped.
 */
public class UnpackedJarManager {
    private final MediaSetCompiler compiler;

    public UnpackedJarManager(MediaSetCompiler compiler) {
        this.compiler = compiler;
    }

    public void addEntries(ClasspathMode mode, List<XmlProperties> entries, ClassPath classPath) throws IOException {
        for (XmlProperties entry : entries) {
            if (entry instanceof ArchiveConfig archiveConfig) {
                addFile(archiveConfig.getFile(), classPath);
            } else if (entry instanceof DirectoryConfig directoryConfig) {
                addFile(directoryConfig.getFile(), classPath);
            } else if (entry instanceof DirectoryScanConfig directoryScanConfig) {
                File dir = directoryScanConfig.getFile();
                if (dir.isDirectory()) {
                    for (File archive : ArchiveCache.getArchives(dir)) {
                        addFile(archive, classPath);
                    }
                    // On the module path, exploded modules lie in sub-folders of the scanned folder.
                    if (mode == ClasspathMode.MODULE) {
                        File[] children = dir.listFiles(File::isDirectory);
                        if (children != null) {
                            for (File child : children) {
                                addFile(child, classPath);
                            }
                        }
                    }
                }
            }
        }
    }

    private void addFile(File file, ClassPath classPath) {
        if (file.exists()) {
            ClassPathEntry classPathEntry = new ClassPathEntry();
            classPathEntry.setPath(file.getAbsolutePath());
            classPath.addEntry(classPathEntry);
        } else {
            compiler.getLogger().verbose("Skipped missing class path entry " + file.getPath());
        }
    }
}
