/*
 * Models the in-memory distribution tree: a root directory node holds named directory and file
 * nodes, and each file node points at a source file on disk. Paths are added through addPath,
 * addEntry or addDirectory. These normalize separators, walk or create intermediate directories
 * with resolvePath, and end in putEntry, which makes a directory node, a new file node or an
 * update of an existing file node. Every node keeps a reference to its parent, so path building,
 * logging and symlink resolution all walk upward, and the root made by createRoot takes its logger
 * from the compiler task. Children sit in a per-directory map keyed by name, so adding under an
 * existing name merges with or replaces the old node.
 */
package com.install4j.compiler.build;

import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.CompilerTask;
import com.melmedor.ProgressListener;
import com.melmedor.b.settings.FileLocation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.jetbrains.annotations.Nullable;

/**
 * Equality is by parent identity and name, the same pair that identifies a child in its parent's
 * map, so two separately built nodes with the same name under the same directory compare equal.
 */
public abstract class FileTreeEntry implements FileLocation.FileMatcher {
    private final DirectoryEntry parent;
    private final String name;
    /**
     * Null until setData is called; it holds arbitrary NodeData such as the marker classes below.
     */
    private NodeData data;
    /**
     * A relative link target with forward slashes, or null; it is fixed when the node is created.
     */
    @Nullable
    private final String symlinkTarget;
    @Nullable
    private String description;

    private FileTreeEntry(DirectoryEntry parent, String nodeName, @Nullable final String symlinkTarget, @Nullable final String description) {
        this.parent = parent;
        this.name = nodeName;
        this.symlinkTarget = symlinkTarget;
        this.description = description;
    }

    /**
     * Climbs the parent chain until a node overrides this. In this class only the root from
     * createRoot does, and a parentless node without that override would throw
     * NullPointerException here.
     */
    protected ProgressListener getLogger() {
        return this.parent.getLogger();
    }

    public FileTreeEntry getParent() {
        return this.parent;
    }

    public String getName() {
        return this.name;
    }

    public NodeData getData() {
        return this.data;
    }

    public void setData(final NodeData data) {
        this.data = data;
    }

    public String getPath() {
        return this.buildPath('/');
    }

    /**
     * Joins the ancestor names from the top down. For example, "c" under "b" under "a" under the
     * root gives "a/b/c", a direct child of the root gives just its name, and the root gives its
     * empty name.
     */
    public String buildPath(final char delimiter) {
        final List<FileTreeEntry> parents = new ArrayList<FileTreeEntry>();
        FileTreeEntry p;
        // The loop stops before the root, so the root's empty name never appears in the result.
        for (p = this.parent; p != null && p.parent != null; p = p.getParent()) {
            parents.add(p);
        }
        if (parents.isEmpty()) {
            return this.name;
        }
        final StringBuilder buf = new StringBuilder();
        final ListIterator<FileTreeEntry> listIt;
        // Walks the collected ancestors backwards, from the outermost down, appending each name
        // and then the delimiter.
        for (final ListIterator<FileTreeEntry> it = listIt = parents.listIterator(parents.size()); listIt.hasPrevious(); buf.append(it.previous().getName()).append(delimiter)) {}
        buf.append(this.name);
        return buf.toString();
    }

    @Nullable
    public String getDescription() {
        return this.description;
    }

    /**
     * Removes whatever node is mapped under this name in the parent, even if this instance has
     * since been replaced there; the root has no parent and stays.
     */
    public void remove() {
        if (this.parent != null) {
            this.parent.children.remove(this.name);
        }
    }

    /**
     * False once the parent's map no longer holds this exact instance under its name, after remove
     * or after a replacement by another node; the root always counts as registered.
     */
    public boolean isRegistered() {
        if (this.parent != null) {
            return this.parent.findChild(this.name) == this;
        }
        return true;
    }

    public final FileTreeEntry putEntry(final String name, final File file) {
        return this.putEntry(name, file, null);
    }

    @Override
    public String[] list(final String prefix, final String startsWithString, final String endsWithString) {
        final LinkedHashSet<String> result = new LinkedHashSet<String>();
        for (final FileTreeEntry curRoot : this.collectRoots()) {
            this.collectMatches(prefix, startsWithString, endsWithString, curRoot, result);
        }
        return result.toArray(new String[0]);
    }

    private void collectMatches(final String prefix, final String startsWithString, final String endsWithString, final FileTreeEntry curRoot, final LinkedHashSet<String> result) {
        FileTreeEntry e;
        // A null prefix means the root itself; otherwise getChild resolves a possibly
        // multi-segment path without creating anything, and a missing path adds nothing.
        if (prefix == null) {
            e = curRoot;
        }
        else {
            e = curRoot.getChild(prefix);
        }
        if (e != null) {
            for (final FileTreeEntry c : e.getChildren()) {
                // Both strings must be non-null for String.startsWith and endsWith; an empty
                // string matches every name.
                if (c.getName().startsWith(startsWithString) && c.getName().endsWith(endsWithString)) {
                    result.add(c.getName());
                }
            }
        }
    }

    private List<FileTreeEntry> collectRoots() {
        final List<FileTreeEntry> roots = new ArrayList<FileTreeEntry>();
        roots.add(this);
        for (final FileTreeEntry entry : this.getEntries()) {
            if (entry.getName().startsWith(".i4j_external_")) {
                roots.add(entry);
            }
        }
        return roots;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileTreeEntry)) {
            return false;
        }
        final FileTreeEntry that = (FileTreeEntry)o;
        // Parents are compared by identity, which matches hashCode's use of identityHashCode.
        if (this.parent != that.parent) {
            return false;
        }
        if (!this.name.equals(that.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = System.identityHashCode(this.parent);
        result = 31 * result + this.name.hashCode();
        return result;
    }

    /**
     * The walk starts at this node, so a node counts as its own descendant.
     */
    public boolean isDescendantOf(final FileTreeEntry entry) {
        for (FileTreeEntry p = this; p != null; p = p.parent) {
            if (p == entry) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public String getSymlinkTarget() {
        return this.symlinkTarget;
    }

    public boolean hasResolvedLink() {
        return this.resolveSymlink() != null;
    }

    /**
     * The target is looked up relative to the parent through getChild, so multi-segment targets
     * and "../" steps resolve inside the tree; the result is null when the target is not in the
     * tree.
     */
    private FileTreeEntry resolveSymlink() {
        if (this.symlinkTarget != null) {
            final FileTreeEntry p = this.getParent();
            if (p instanceof DirectoryEntry) {
                return p.getChild(this.symlinkTarget);
            }
        }
        return null;
    }

    public abstract long getSize();

    public abstract File getFile();

    protected abstract FileTreeEntry findChild(final String name);

    public abstract Collection<FileTreeEntry> getChildren();

    public abstract void setFile(final File file);

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract FileTreeEntry getChild(final String name);

    public abstract Collection<FileTreeEntry> getEntries();

    public abstract FileTreeEntry addPath(final String path, final File file, @Nullable final String description, final boolean createDirectories);

    public abstract FileTreeEntry addDirectory(final String name);

    public abstract FileTreeEntry putEntry(final String name, final File file, @Nullable final String description);

    public abstract FileTreeEntry addEntry(final String name, final File file, @Nullable final String description);

    /**
     * The root has no parent and an empty name, and it overrides getLogger so the parent-chain
     * walk in every descendant ends at the compiler's progress listener.
     */
    public static FileTreeEntry createRoot(final CompilerTask compiler) {
        return new DirectoryEntry(null, "", null, null) {
            @Override
            protected ProgressListener getLogger() {
                return compiler.getProgressListener();
            }
        };
    }

    private static class DirectoryEntry extends FileTreeEntry
    {
        /**
         * A HashMap, so the iteration order of getChildren and getEntries is unspecified; both
         * return its live values view.
         */
        private final Map<String, FileTreeEntry> children;

        public DirectoryEntry(final DirectoryEntry parent, final String nodeName, final String symlinkTarget, final String description) {
            super(parent, nodeName, symlinkTarget, description);
            this.children = new HashMap<String, FileTreeEntry>();
        }

        @Override
        public long getSize() {
            return 0L;
        }

        @Override
        public void setFile(final File file) {
            throw new UnsupportedOperationException("cannot be called for directories");
        }

        @Override
        public FileTreeEntry getChild(final String name) {
            return this.resolvePath(name, false);
        }

        @Override
        public Collection<FileTreeEntry> getEntries() {
            return this.children.values();
        }

        @Override
        protected FileTreeEntry findChild(final String name) {
            // Null, empty and "." mean this directory, and ".." means the parent, which is null at
            // the root. Any other name is looked up only among the direct children.
            if (name == null || name.isEmpty() || name.equals(".")) {
                return this;
            }
            if (name.equals("..")) {
                return this.getParent();
            }
            return this.children.get(name);
        }

        @Override
        public File getFile() {
            return null;
        }

        @Override
        public Collection<FileTreeEntry> getChildren() {
            return this.children.values();
        }

        @Override
        public FileTreeEntry putEntry(final String name, final File file, final String description) {
            // A null file or a source directory gives a directory node, which takes the symlink
            // target read from the directory; any other file gives a file node.
            if (file == null) {
                return this.addDirectoryEntry(name, null, description);
            }
            if (file.isDirectory()) {
                return this.addDirectoryEntry(name, FileTreeEntry.readSymlinkTarget(file), description);
            }
            final FileTreeEntry entry = this.children.get(name);
            if (entry instanceof FileEntry) {
                // Files.isSameFile avoids the warning when the same source is added twice. A
                // different source replaces the old one and keeps the old description unless a new
                // one is given.
                if (!this.isSameFile(file, entry.getFile())) {
                    final ProgressListener logger = this.getLogger();
                    if (logger != null) {
                        logger.warning("The file " + entry.getPath() + " was already present in the distribution tree and is overwritten.", "overwrittenFile");
                    }
                    if (description != null) {
                        entry.description = description;
                    }
                    entry.setFile(file);
                }
                return entry;
            }
            // Reached when the name is free or holds a directory node; put then replaces that
            // directory node together with its subtree.
            final FileEntry fileEntry = new FileEntry(this, name, file, description);
            this.children.put(name, fileEntry);
            return fileEntry;
        }

        private boolean isSameFile(final File file1, final File file2) {
            try {
                // Any IOException, for example from a missing file, counts as different files.
                return file1 != null && file2 != null && Files.isSameFile(file1.toPath(), file2.toPath());
            } catch (IOException e) {
                return false;
            }
        }

        private FileTreeEntry addDirectoryEntry(final String name, final String symlinkTarget, final String description) {
            // Uses the same special names as findChild, so a path ending in "." or ".." yields an
            // existing node instead of a new child.
            if (name.isEmpty() || name.equals(".")) {
                return this;
            }
            if (name.equals("..")) {
                return this.getParent();
            }
            final FileTreeEntry entry = this.children.get(name);
            // An existing directory is returned unchanged, and the new symlink target and
            // description are ignored; a file node under the same name is replaced.
            if (entry instanceof DirectoryEntry) {
                return entry;
            }
            final DirectoryEntry directoryEntry = new DirectoryEntry(this, name, symlinkTarget, description);
            this.children.put(name, directoryEntry);
            return directoryEntry;
        }

        @Override
        public FileTreeEntry addPath(final String path, final File file, @Nullable final String description, final boolean createDirectories) {
            // Example: "lib\ext\a.jar" becomes "lib/ext/a.jar", the parent path "lib/ext" is
            // resolved, and "a.jar" is put there. A trailing slash is dropped, so "docs/" puts a
            // leaf named "docs".
            String pathAdjusted = path.replace('\\', '/');
            if (pathAdjusted.endsWith("/")) {
                pathAdjusted = pathAdjusted.substring(0, pathAdjusted.length() - 1);
            }
            final int lastSep = pathAdjusted.lastIndexOf(47);
            FileTreeEntry p = this;
            if (lastSep > -1) {
                p = this.resolvePath(pathAdjusted.substring(0, lastSep), createDirectories);
            }
            // Only possible when createDirectories is false and a segment is missing, or when ".."
            // climbs above the root.
            if (p == null) {
                return null;
            }
            return p.putEntry(pathAdjusted.substring(lastSep + 1), file, description);
        }

        @Override
        public FileTreeEntry addDirectory(final String name) {
            // With a null file, putEntry creates a directory node, and missing intermediate
            // directories are created along the way.
            return this.addPath(name, null, null, true);
        }

        @Override
        public FileTreeEntry addEntry(final String name, final File file, @Nullable final String description) {
            return this.addPath(name, file, description, true);
        }

        @Override
        public boolean isDirectory() {
            return true;
        }

        @Override
        public boolean isFile() {
            return false;
        }

        /**
         * StringTokenizer splits on both slash kinds and skips empty segments, so "a//b" resolves
         * like "a/b".
         */
        private FileTreeEntry resolvePath(final String path, final boolean createDirectories) {
            FileTreeEntry currentEntry = this;
            final StringTokenizer st = new StringTokenizer(path, "/\\");
            while (st.hasMoreTokens() && currentEntry != null) {
                final String segment = st.nextToken();
                FileTreeEntry deeperEntry = currentEntry.findChild(segment);
                // When creating, a segment that names a file node is replaced by a directory node,
                // because addDirectoryEntry overwrites non-directory entries.
                if (createDirectories && (deeperEntry == null || !deeperEntry.isDirectory())) {
                    deeperEntry = currentEntry.addDirectory(segment);
                }
                currentEntry = deeperEntry;
            }
            return currentEntry;
        }
    }

    private static final class FileEntry extends FileTreeEntry
    {
        private File file;

        public FileEntry(final DirectoryEntry parent, final String nodeName, final File file, final String description) {
            // The symlink target comes from the source file at creation; a later setFile does not
            // update it.
            super(parent, nodeName, FileTreeEntry.readSymlinkTarget(file), description);
            this.file = file;
        }

        @Override
        public FileTreeEntry getChild(final String name) {
            return null;
        }

        @Override
        public Collection<FileTreeEntry> getEntries() {
            return Collections.emptySet();
        }

        @Override
        protected FileTreeEntry findChild(final String name) {
            return null;
        }

        @Override
        public void setFile(final File file) {
            this.file = file;
        }

        @Override
        public long getSize() {
            // File.length returns 0 for a missing source file.
            return this.file.length();
        }

        @Override
        public FileTreeEntry addPath(final String path, final File file, final String description, final boolean createDirectories) {
            throw new UnsupportedOperationException("files cannot be added to files");
        }

        @Override
        public FileTreeEntry addDirectory(final String name) {
            throw new UnsupportedOperationException("files cannot be added to files");
        }

        @Override
        public FileTreeEntry addEntry(final String name, final File file, final String description) {
            // Delegates to addDirectory, so it throws like the other add methods on a file node.
            return this.addDirectory(name);
        }

        @Override
        public File getFile() {
            return this.file;
        }

        @Override
        public Collection<FileTreeEntry> getChildren() {
            return Collections.emptyList();
        }

        @Override
        public FileTreeEntry putEntry(final String name, final File file, final String description) {
            throw new UnsupportedOperationException("files cannot be added to files");
        }

        @Override
        public boolean isDirectory() {
            return false;
        }

        @Override
        public boolean isFile() {
            // Checks the backing file on disk at call time, so a node whose source is gone reports
            // neither directory nor file.
            return this.file.isFile();
        }
    }

    /**
     * Marker type for values attached with setData; it declares no methods.
     */
    public interface NodeData
    {
    }

    public static class NamedMarker implements NodeData
    {
        private final String value;

        public NamedMarker(final String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Pairs a marker name with an UninstallMode.
     */
    public static class UninstallMarker extends NamedMarker
    {
        private final UninstallMode mode;

        public UninstallMarker(final String name, final UninstallMode mode) {
            super(name);
            this.mode = mode;
        }

        public UninstallMode getMode() {
            return this.mode;
        }
    }

    /**
     * Returns a relative link target with backslashes turned into forward slashes, and null for
     * non-links and absolute targets.
     */
    public static String readSymlinkTarget(final File file) {
        try {
            final Path path = file.toPath();
            if (!Files.isSymbolicLink(path)) {
                return null;
            }
            final Path linkTarget = Files.readSymbolicLink(path);
            if (linkTarget != null && !linkTarget.isAbsolute()) {
                return linkTarget.toString().replace('\\', '/');
            }
            return null;
        }
        catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
