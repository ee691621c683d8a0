/*
 * Holds the settings of one entry in the project's file set: a mount point, a source path, a
 * shared flag, and overwrite, uninstall and file modes, each mode paired with an override flag.
 * The resolve methods and getModeFor return the entry's own value only when its flag is set.
 * Otherwise they return the project-wide value from FileSettings, which getFileSettings reaches by
 * casting the root to ProjectConfig. writeTo and readFrom store the fields as attributes and then
 * call writeExtras and readExtras, hooks that subclasses such as DirEntry fill in. Setters fire a
 * property change with old and new value before assigning, while the field copies in readFrom,
 * copyFrom and the constructors fire none.
 */
package com.install4j.config.files;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.config.FileSettings;
import com.install4j.config.ProjectConfig;

import org.jdom2.Element;
import org.jetbrains.annotations.Nullable;

public class FileEntry extends RootedConfig implements FileTreeEntry.NodeData, BundleEntry.EntryPermissions, Cloneable {
    public static final String MOUNT_POINT = "mountPoint";
    public static final String FILE = "file";
    public static final String SHARED = "shared";
    public static final String OVERWRITE_MODE = "overwriteMode";
    public static final String OVERRIDE_OVERWRITE_MODE = "overrideOverwriteMode";
    public static final String UNINSTALL_MODE = "uninstallMode";
    public static final String OVERRIDE_UNINSTALL_MODE = "overrideUninstallMode";
    public static final String FILE_MODE = "fileMode";
    public static final String OVERRIDE_FILE_MODE = "overrideFileMode";

    private static final String DEFAULT_MOUNT_POINT = "";
    private static final String DEFAULT_FILE = "";
    private static final boolean DEFAULT_SHARED = false;
    private static final OverwriteMode DEFAULT_OVERWRITE_MODE = OverwriteMode.ALWAYS_ASK_EXCEPT_FOR_UPDATE;
    private static final boolean DEFAULT_OVERRIDE_OVERWRITE_MODE = false;
    private static final UninstallMode DEFAULT_UNINSTALL_MODE = UninstallMode.IF_CREATED;
    private static final boolean DEFAULT_OVERRIDE_UNINSTALL_MODE = false;
    private static final String DEFAULT_FILE_MODE = "644";
    private static final boolean DEFAULT_OVERRIDE_FILE_MODE = false;

    /**
     * XML element name that writeTo creates; fixed for each instance by the constructor.
     */
    private String elementName;

    private String mountPoint = DEFAULT_MOUNT_POINT; // mutable
    private String file = DEFAULT_FILE; // mutable
    private boolean shared = DEFAULT_SHARED; // mutable

    private OverwriteMode overwriteMode = DEFAULT_OVERWRITE_MODE;
    private boolean overrideOverwriteMode = DEFAULT_OVERRIDE_OVERWRITE_MODE;

    private UninstallMode uninstallMode = DEFAULT_UNINSTALL_MODE;
    private boolean overrideUninstallMode = DEFAULT_OVERRIDE_UNINSTALL_MODE;

    private String fileMode = DEFAULT_FILE_MODE;
    private boolean overrideFileMode = DEFAULT_OVERRIDE_FILE_MODE;

    private transient boolean launcher;

    /**
     * All other constructors end here; elementName decides the tag writeTo creates, for example
     * "fileEntry" for the one-argument form.
     */
    public FileEntry(TransformableConfig context, String elementName) {
        super(context);
        this.elementName = elementName;
    }

    /**
     * An entry the compiler makes for a single installed file, such as a launcher.
     */
    public FileEntry(TransformableConfig context) {
        this(context, "fileEntry");
    }

    /**
     * An entry the compiler makes for a single installed file with overwrite and uninstall modes
     * of its own.
     */
    public FileEntry(TransformableConfig context, OverwriteMode overwriteMode, UninstallMode uninstallMode) {
        // Fields are set directly, so no property change fires. Both override flags are turned on,
        // so resolveOverwriteMode and resolveUninstallMode return these values instead of the
        // project settings.
        this(context);
        this.overwriteMode = overwriteMode;
        this.overrideOverwriteMode = true;
        this.uninstallMode = uninstallMode;
        this.overrideUninstallMode = true;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        firePropertyChange(MOUNT_POINT, this.mountPoint, mountPoint);
        this.mountPoint = mountPoint;
    }

    public String getFile(boolean resolve) {
        return resolvePath(file, resolve);
    }

    public void setFile(String file) {
        firePropertyChange(FILE, this.file, file);
        this.file = file;
    }

    public OverwriteMode getOverwriteMode() {
        return overwriteMode;
    }

    public OverwriteMode resolveOverwriteMode() {
        // With the flag off, an entry whose own mode is still ALWAYS_ASK_EXCEPT_FOR_UPDATE returns
        // whatever FileSettings holds; the stored mode counts only once the flag is set.
        return overrideOverwriteMode ? overwriteMode : getFileSettings().getOverwriteMode();
    }    

    public void setOverwriteMode(OverwriteMode overwriteMode) {
        firePropertyChange(OVERWRITE_MODE, this.overwriteMode, overwriteMode);
        this.overwriteMode = overwriteMode;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        firePropertyChange(SHARED, this.shared, shared);
        this.shared = shared;
    }

    public String getFileMode() {
        return fileMode;
    }

    /**
     * Three-step choice: the own fileMode when overridden, else the description of the node, else
     * the project default file mode. A null node skips the middle step.
     */
    public String resolveFileMode(@Nullable FileTreeEntry fileTreeEntry) {
        if (overrideFileMode) {
            return fileMode;
        } else {
            String fileModeFromDescription = fileTreeEntry != null ? fileTreeEntry.getDescription() : null;
            return fileModeFromDescription != null ? fileModeFromDescription : getFileSettings().getDefaultFileMode();
        }
    }

    public void setFileMode(String fileMode) {
        firePropertyChange(FILE_MODE, this.fileMode, fileMode);
        this.fileMode = fileMode;
    }

    /**
     * Like resolveFileMode, with the mode the bundle entry took over from its source file as the
     * middle step.
     */
    public String getModeFor(@Nullable BundleEntry bundleEntry) {
        if (overrideFileMode) {
            return fileMode;
        } else {
            String modeFromFile = bundleEntry != null ? bundleEntry.getFileMode() : null;
            return modeFromFile != null ? modeFromFile : getFileSettings().getDefaultFileMode();
        }
    }

    /**
     * Sets the file mode and makes it override the project default.
     */
    public FileEntry setMode(String mode) {
        // Fires two property changes, first for the mode and then for the flag, and returns this
        // for chaining.
        setFileMode(mode);
        setOverrideFileMode(true);
        return this;
    }

    /**
     * Whether the file is a launcher; only set by the compiler, never stored.
     */
    public boolean isLauncher() {
        return launcher;
    }

    public void setLauncher(boolean launcher) {
        this.launcher = launcher;
    }

    /**
     * With skip set, the file is never removed by the uninstaller.
     */
    public void setSkipUninstall(boolean skip) {
        // Passing false changes nothing, so an earlier NEVER and its override flag stay in place.
        if (skip) {
            setUninstallMode(UninstallMode.NEVER);
            setOverrideUninstallMode(true);
        }
    }

    public UninstallMode getUninstallMode() {
        return uninstallMode;
    }

    public UninstallMode resolveUninstallMode() {
        return overrideUninstallMode ? uninstallMode : getFileSettings().getUninstallMode();
    }

    public void setUninstallMode(UninstallMode newUninstallMode) {
        firePropertyChange(UNINSTALL_MODE, uninstallMode, newUninstallMode);
        uninstallMode = newUninstallMode;
    }

    public boolean isOverrideFileMode() {
        return overrideFileMode;
    }

    public void setOverrideFileMode(boolean overrideFileMode) {
        firePropertyChange(OVERRIDE_FILE_MODE, this.overrideFileMode, overrideFileMode);
        this.overrideFileMode = overrideFileMode;
    }

    public boolean isOverrideOverwriteMode() {
        return overrideOverwriteMode;
    }

    public void setOverrideOverwriteMode(boolean overrideOverwriteMode) {
        firePropertyChange(OVERRIDE_OVERWRITE_MODE, this.overrideOverwriteMode, overrideOverwriteMode);
        this.overrideOverwriteMode = overrideOverwriteMode;
    }

    public boolean isOverrideUninstallMode() {
        return overrideUninstallMode;
    }

    public void setOverrideUninstallMode(boolean overrideUninstallMode) {
        firePropertyChange(OVERRIDE_UNINSTALL_MODE, this.overrideUninstallMode, overrideUninstallMode);
        this.overrideUninstallMode = overrideUninstallMode;
    }

    /**
     * Enums are written as their int values and decoded again in readFrom by getFromIntValue.
     * writeExtras runs after the base attributes and before the element is added to root, so
     * subclass attributes and children land on the same element.
     */
    public void writeTo(final Element root) {
        Element entryRoot = new Element(elementName);
        writeAttribute(entryRoot, MOUNT_POINT, mountPoint, DEFAULT_MOUNT_POINT);
        writePathAttribute(entryRoot, FILE, file, DEFAULT_FILE);
        writeAttribute(entryRoot, OVERWRITE_MODE, overwriteMode.getIntValue(), DEFAULT_OVERWRITE_MODE.getIntValue());
        writeAttribute(entryRoot, SHARED, shared, DEFAULT_SHARED);
        writeAttribute(entryRoot, FILE_MODE, fileMode, DEFAULT_FILE_MODE);
        writeAttribute(entryRoot, UNINSTALL_MODE, uninstallMode.getIntValue(), DEFAULT_UNINSTALL_MODE.getIntValue());
        writeAttribute(entryRoot, OVERRIDE_FILE_MODE, overrideFileMode, DEFAULT_OVERRIDE_FILE_MODE);
        writeAttribute(entryRoot, OVERRIDE_OVERWRITE_MODE, overrideOverwriteMode, DEFAULT_OVERRIDE_OVERWRITE_MODE);
        writeAttribute(entryRoot, OVERRIDE_UNINSTALL_MODE, overrideUninstallMode, DEFAULT_OVERRIDE_UNINSTALL_MODE);
        writeExtras(entryRoot);
        addElement(entryRoot, root);
    }

    protected boolean usesOwnElement() {
        return true;
    }

    public void readFrom(final Element root) {
        // Unlike writeTo, which creates a child of root, this reads attributes from root itself,
        // so callers pass the entry's own element. Each read falls back to the current field, and
        // readExtras runs last.
        mountPoint = readAttribute(root, MOUNT_POINT, mountPoint);
        file = readPathAttribute(root, FILE, file);
        overwriteMode = OverwriteMode.getFromIntValue(readAttribute(root, OVERWRITE_MODE, overwriteMode.getIntValue()));
        shared = readAttribute(root, SHARED, shared);
        fileMode = readAttribute(root, FILE_MODE, fileMode);
        uninstallMode = UninstallMode.getFromIntValue(readAttribute(root, UNINSTALL_MODE, uninstallMode.getIntValue()));
        overrideFileMode = readAttribute(root, OVERRIDE_FILE_MODE, overrideFileMode);
        overrideOverwriteMode = readAttribute(root, OVERRIDE_OVERWRITE_MODE, overrideOverwriteMode);
        overrideUninstallMode = readAttribute(root, OVERRIDE_UNINSTALL_MODE, overrideUninstallMode);
        readExtras(root);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    protected void writeExtras(Element entryRoot) {
    }

    protected void readExtras(Element entryRoot) {
    }

    protected FileSettings getFileSettings() {
        // Throws ClassCastException if the root is not a ProjectConfig; every resolve method and
        // getModeFor depend on this.
        return ((ProjectConfig) getRoot()).getFileSettings();
    }

    public void copyFrom(FileEntry otherEntry) {
        // Copies the mount point, the sharing flag, the modes and the override flags, but not
        // file, elementName or launcher. Fields are assigned directly, so no property change
        // fires.
        mountPoint = otherEntry.mountPoint;
        overwriteMode = otherEntry.overwriteMode;
        shared = otherEntry.shared;
        fileMode = otherEntry.fileMode;
        uninstallMode = otherEntry.uninstallMode;

        overrideFileMode = otherEntry.overrideFileMode;
        overrideOverwriteMode = otherEntry.overrideOverwriteMode;
        overrideUninstallMode = otherEntry.overrideUninstallMode;
    }
}
