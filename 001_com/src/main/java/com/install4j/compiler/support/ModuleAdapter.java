/*
 * Maps the entries of a launcher's module path onto the source files of the media file being
 * built, as the hooks of ClasspathBase. Each hook turns an entry's installation-relative path into
 * a node of the compiler's file tree through findEntry. It then adds that node's source file to
 * the list: archives and scanned folder contents as jar entries, directories as directory entries.
 * Tree nodes that have no source file are skipped, the same as paths that are missing from the
 * tree.
 */
package com.install4j.compiler.support;

import com.welneria.internal.classtree.ClasspathList;
import com.welneria.internal.classtree.DirectoryClasspathEntry;
import com.welneria.internal.classtree.JarEntry;
import com.melmedor.config.settings.ClasspathBase;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;

/**
 * Collects the module path of a launcher from the files of the media file being built: the
 * paths, relative to the installation directory, are looked up in the build's file tree and
 * their source files are read. Paths without an entry in the tree add nothing.
 */
public class ModuleAdapter extends ClasspathBase {
    /**
     * The tree is asked on every lookup, so each hook sees the file tree as it stands at the
     * moment of the call.
     */
    private final MediaSetCompiler compiler;

    public ModuleAdapter(MediaSetCompiler compiler) {
        this.compiler = compiler;
    }

    @Override
    protected void addFileEntry(ArchiveConfig archive, ClasspathList classpathList) {
        BundleEntry entry = findEntry(archive.getPath(true));
        if (entry != null && entry.getSourceFile() != null) {
            JarEntry jarEntry = new JarEntry();
            jarEntry.setPath(entry.getSourceFile().getPath());
            classpathList.addEntry(jarEntry);
        }
    }

    @Override
    protected void addDirectoryEntry(DirectoryConfig directory, ClasspathList classpathList) {
        BundleEntry entry = findEntry(directory.getPath(true));
        if (entry != null && entry.getSourceFile() != null) {
            DirectoryClasspathEntry directoryEntry = new DirectoryClasspathEntry();
            directoryEntry.setPath(entry.getSourceFile().getPath());
            classpathList.addEntry(directoryEntry);
        }
    }

    @Override
    protected void addFolderEntries(DirectoryScanConfig directoryScan, ClasspathList classpathList) {
        BundleEntry folder = findEntry(directoryScan.getPath(true));
        if (folder == null) {
            return;
        }
        for (BundleEntry child : folder.getChildren()) {
            // Only the direct children of the scanned folder are taken, and the suffix test
            // ignores case. So 'LIB.JAR' is added, while 'lib.jar.txt' and subfolders are not.
            String name = child.getName().toLowerCase();
            if (child.isFile() && child.getSourceFile() != null && (name.endsWith(".jar") || name.endsWith(".zip"))) {
                JarEntry jarEntry = new JarEntry();
                jarEntry.setPath(child.getSourceFile().getPath());
                classpathList.addEntry(jarEntry);
            }
        }
    }

    /**
     * Every lookup starts at the root of the compiler's tree; a null result means the path has no
     * entry there.
     */
    private BundleEntry findEntry(String path) {
        return compiler.getRootEntry().findEntry(path);
    }
}
