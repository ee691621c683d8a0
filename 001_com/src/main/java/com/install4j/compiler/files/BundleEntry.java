package com.install4j.compiler.files;

import com.melmedor.b.settings.FileLocation;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.files.FileEntry;
import com.install4j.api.context.UninstallMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of the tree of files a media file installs: folders with children, files with the file
 * they are copied from, and links. Paths are relative to the installation directory and use "/".
 */
public class BundleEntry implements FileLocation.FileMatcher {

    /**
     * What the installer applies to an installed file or folder (mode, overwrite and uninstall
     * handling); the distribution entries of the project implement it.
     */
    public interface EntryPermissions {
    }

    /**
     * The mode of a folder that has no distribution entry of its own.
     */
    public static class TreeEntryLabel implements EntryPermissions {
        private final String mode;

        public TreeEntryLabel(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }
    }

    /**
     * A folder mode with the uninstall handling of the folder.
     */
    public static class TreeEntryUninstall extends TreeEntryLabel {
        private final UninstallMode uninstallMode;

        public TreeEntryUninstall(String mode, UninstallMode uninstallMode) {
            super(mode);
            this.uninstallMode = uninstallMode;
        }

        public UninstallMode getUninstallMode() {
            return uninstallMode;
        }
    }

    private final BundleEntry parent;
    private final String name;
    private final boolean directory;
    private final Map<String, BundleEntry> children = new LinkedHashMap<>();
    private File file;
    private String fileMode;
    private String linkTarget;
    private boolean executable;
    private boolean excludedFromPacking;
    private EntryPermissions permissions;
    private Object source;
    private Map<String, byte[]> attributes;

    protected BundleEntry(BundleEntry parent, String name, boolean directory, File file) {
        this.parent = parent;
        this.name = name;
        this.directory = directory;
        this.file = file;
    }

    public static BundleEntry createRoot(MediaSetCompiler compiler) {
        return new BundleEntry(null, "", true, compiler.getOutputDir());
    }

    /**
     * A separate tree for one step of a build, e.g. the contents of an app bundle.
     */
    public static BundleEntry create(MediaSetCompiler compiler) {
        return createRoot(compiler);
    }

    public BundleEntry getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    /**
     * The key of the entry in the content index: its path.
     */
    public String getKey() {
        return getPath();
    }

    public String getPath() {
        return getPath('/');
    }

    public String getPath(char separator) {
        if (parent == null || parent.parent == null) {
            return name;
        }
        return parent.getPath(separator) + separator + name;
    }

    public String getRelativePath() {
        return getPath();
    }

    public String getTargetPath() {
        return getPath();
    }

    /**
     * True for the folders of file sets that are installed to a location of their own.
     */
    public boolean isExternal() {
        return getPath().startsWith(".i4j_external_");
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isFile() {
        return !directory && linkTarget == null;
    }

    public boolean isLink() {
        return linkTarget != null;
    }

    /**
     * A file that may be replaced by a link to an installed copy of the same archive.
     */
    public boolean isLinkable() {
        return isFile() && source == null && permissions == null;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public File getFile() {
        return file;
    }

    public File getSourceFile() {
        return file;
    }

    public void setSourceFile(File file) {
        this.file = file;
    }

    /**
     * The size of the file of this entry, 0 for folders and links.
     */
    public long getSize() {
        return isFile() && file != null ? file.length() : 0;
    }

    public boolean exists() {
        return file != null && file.exists();
    }

    public boolean isExecutable() {
        return executable;
    }

    public boolean isExcludedFromPacking() {
        return excludedFromPacking;
    }

    public void setExcludedFromPacking(boolean excludedFromPacking) {
        this.excludedFromPacking = excludedFromPacking;
    }

    public String getDirMode() {
        return directory ? fileMode : null;
    }

    public String getFileMode() {
        return fileMode;
    }

    public void setFileMode(String fileMode) {
        this.fileMode = fileMode;
    }

    public EntryPermissions getPermissions() {
        return permissions;
    }

    public void addTreeEntry(EntryPermissions permissions) {
        this.permissions = permissions;
    }

    public BundleEntry setFileEntry(FileEntry fileEntry) {
        setSource(fileEntry);
        return this;
    }

    public void setFileOptions(Object fileOptions) {
        setSource(fileOptions);
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
        if (source instanceof EntryPermissions) {
            this.permissions = (EntryPermissions)source;
        }
    }

    public Map<String, byte[]> getAttributes() {
        return attributes;
    }

    public BundleEntry setAttributes(Map<String, byte[]> attributes) {
        this.attributes = attributes;
        return this;
    }

    public Collection<BundleEntry> getChildren() {
        return Collections.unmodifiableCollection(new ArrayList<>(children.values()));
    }

    /**
     * All entries below this one, depth first.
     */
    public List<BundleEntry> getEntries() {
        List<BundleEntry> result = new ArrayList<>();
        for (BundleEntry child : children.values()) {
            result.add(child);
            result.addAll(child.getEntries());
        }
        return result;
    }

    public void remove() {
        if (parent != null) {
            parent.children.remove(name);
        }
    }

    public BundleEntry findChild(String childName) {
        return children.get(childName);
    }

    /**
     * The entry at a relative path ("/" or "\" separated), or null.
     */
    public BundleEntry find(String path) {
        BundleEntry current = this;
        for (String segment : path.split("[/\\\\]")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            current = segment.equals("..") ? current.parent : current.children.get(segment);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * The names in the folder parentDir (this entry for null) of this tree and of the trees of
     * file sets installed elsewhere (".i4j_external_" folders) that start and end as given; each
     * name once.
     */
    @Override
    public String[] list(String parentDir, String startsWith, String endsWith) {
        Set<String> result = new LinkedHashSet<>();
        List<BundleEntry> roots = new ArrayList<>();
        roots.add(this);
        for (BundleEntry child : children.values()) {
            if (child.getName().startsWith(".i4j_external_")) {
                roots.add(child);
            }
        }
        for (BundleEntry root : roots) {
            BundleEntry dir = parentDir == null ? root : root.find(parentDir);
            if (dir != null) {
                for (BundleEntry child : dir.children.values()) {
                    if (child.getName().startsWith(startsWith) && child.getName().endsWith(endsWith)) {
                        result.add(child.getName());
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    public BundleEntry findEntry(String path) {
        return find(path);
    }

    public BundleEntry getEntry(String path) {
        return find(path);
    }

    public BundleEntry getChild(String path) {
        return getOrCreateChild(path);
    }

    public BundleEntry getDirectory(String path) {
        return getOrCreateChild(path);
    }

    /**
     * The folder at a relative path, created with its parents where missing.
     */
    public BundleEntry getOrCreateChild(String path) {
        BundleEntry current = this;
        for (String segment : path.split("[/\\\\]")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            BundleEntry next = current.children.get(segment);
            if (next == null) {
                next = new BundleEntry(current, segment, true, null);
                current.children.put(segment, next);
            }
            current = next;
        }
        return current;
    }

    public BundleEntry resolve(BundleEntry other) {
        return getOrCreateChild(other.getPath());
    }

    private BundleEntry put(String path, File file, String mode, boolean directory) {
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        BundleEntry folder = separator < 0 ? this : getOrCreateChild(path.substring(0, separator));
        String childName = path.substring(separator + 1);
        BundleEntry entry = folder.children.get(childName);
        if (entry == null || entry.directory != directory) {
            entry = new BundleEntry(folder, childName, directory, file);
            folder.children.put(childName, entry);
        } else {
            entry.file = file;
        }
        entry.fileMode = mode;
        return entry;
    }

    public BundleEntry addFile(String path, File file) {
        return put(path, file, null, false);
    }

    public BundleEntry addFile(String path, File file, String mode) {
        return put(path, file, mode, false);
    }

    /**
     * @param replace false keeps an existing entry at this path
     */
    public BundleEntry addFile(String path, File file, String mode, boolean replace) {
        BundleEntry existing = find(path);
        if (existing != null && !replace) {
            return existing;
        }
        return put(path, file, mode, false);
    }

    public BundleEntry addExecutableFile(String path, File file, String mode, boolean replace) {
        BundleEntry entry = addFile(path, file, mode == null ? "755" : mode, replace);
        entry.executable = true;
        return entry;
    }

    public BundleEntry addEntry(String path, File file) {
        return file != null && file.isDirectory() ? addDirectory(path, file, null) : addFile(path, file);
    }

    public BundleEntry addDataFile(String path, File file) {
        BundleEntry entry = addFile(path, file);
        entry.excludedFromPacking = true;
        return entry;
    }

    public BundleEntry addDirectory(String path, File dir, String mode) {
        return put(path, dir, mode, true);
    }

    public BundleEntry addLink(String path, String target) {
        BundleEntry entry = put(path, null, null, false);
        entry.linkTarget = target;
        return entry;
    }

    /**
     * A file entry at a path whose content is set later with setSourceFile; an existing entry at
     * this path is kept with its file.
     */
    public BundleEntry createEntry(String path) {
        return addFile(path, null, null, false);
    }

    @Override
    public String toString() {
        return getPath();
    }
}
