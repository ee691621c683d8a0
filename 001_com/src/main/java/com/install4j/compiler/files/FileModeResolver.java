package com.install4j.compiler.files;

import com.install4j.compiler.build.CompilerConstants;
import com.install4j.compiler.build.ComponentResolver;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.FileEntry;

import java.util.Set;

/**
 * The modes of the entries of an archive media file, and which entries it holds: entries whose
 * installation components are all left out of the media file (excluded or downloaded separately)
 * are not written.
 */
public class FileModeResolver implements FileModeProvider {
    public static final int FILE_MODE = CompilerConstants.FILE_MODE;
    public static final int DIRECTORY_MODE = CompilerConstants.DIRECTORY_MODE;
    public static final int EXECUTABLE_MODE = 0755;

    private final BundleEntry root;
    private final ComponentResolver componentResolver;
    private final Set<Integer> unavailableComponents;

    public FileModeResolver(BundleEntry root, ComponentResolver componentResolver, Set<Integer> unavailableComponents) {
        this.root = root;
        this.componentResolver = componentResolver;
        this.unavailableComponents = unavailableComponents;
    }

    /**
     * The mode set on the entry, else the mode of its distribution entry, else 0755 for folders and
     * executables and 0644 for other files.
     */
    @Override
    public int getMode(BundleEntry entry) {
        int mode = FileModes.toMode(entry.getFileMode());
        if (mode == -1) {
            if (entry.getPermissions() instanceof DirEntry dirEntry) {
                mode = FileModes.toMode(entry.isDirectory() ? dirEntry.getDirMode() : dirEntry.getFileMode());
            } else if (entry.getPermissions() instanceof FileEntry fileEntry) {
                mode = FileModes.toMode(fileEntry.getFileMode());
            } else if (entry.getPermissions() instanceof BundleEntry.TreeEntryLabel label) {
                mode = FileModes.toMode(label.getMode());
            }
        }
        if (mode == -1) {
            mode = entry.isDirectory() || entry.isExecutable() ? EXECUTABLE_MODE : FILE_MODE;
        }
        return mode;
    }

    @Override
    public boolean accepts(BundleEntry entry) {
        if (entry == root || componentResolver == null || unavailableComponents.isEmpty()) {
            return true;
        }
        Set<Integer> components = componentResolver.getComponentsFor(entry.getPath());
        return components == null || components.isEmpty() || !unavailableComponents.containsAll(components);
    }
}
