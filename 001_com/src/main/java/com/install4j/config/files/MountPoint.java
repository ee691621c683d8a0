package com.install4j.config.files;

import com.install4j.config.ComponentConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * A directory of the distribution tree below a root directory or another mount point. Entries
 * name the mount point their files go to; the path is relative to the parent.
 */
public class MountPoint extends ComponentConfig {
    public static final String MOUNT_POINT_TAG = "mountPoint";
    private static final String PARENT_ID_ATTR = "parent";
    private static final String FILESET_ID_ATTR = "root";
    private static final String PATH_ATTR = "location";
    private static final String ENABLED_ATTR = "overrideMode";
    private static final String PERMISSIONS_ATTR = "mode";
    private static final String DEFAULT_PERMISSIONS = "755";

    private String parentId = "";
    private String fileSetId = "";
    private String path = "";
    private boolean enabled;
    private String permissions = DEFAULT_PERMISSIONS;

    public MountPoint(TransformableConfig root) {
        super(root, MOUNT_POINT_TAG);
    }

    /** With a null id the mount point keeps the new id it was given. */
    public MountPoint(TransformableConfig root, String id) {
        this(root);
        if (id != null) {
            setId(id);
        }
    }

    /**
     * The ID of the parent root directory or mount point.
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        setAttributeText(PARENT_ID_ATTR, this.parentId, parentId);
        this.parentId = parentId;
    }

    /**
     * The ID of the root directory this mount point lies under.
     */
    public String getFileSetId() {
        return fileSetId;
    }

    public void setFileSetId(String fileSetId) {
        setAttributeText(FILESET_ID_ATTR, this.fileSetId, fileSetId);
        this.fileSetId = fileSetId;
    }

    public String getPath(boolean resolve) {
        return resolvePath(path, resolve);
    }

    public void setPath(String path) {
        setAttributeText(PATH_ATTR, this.path, path);
        this.path = path;
    }

    /** Whether the directory mode below is applied to the folder. */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The Unix mode of the folder, such as "755". */
    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        setAttributeText(PERMISSIONS_ATTR, this.permissions, permissions);
        this.permissions = permissions;
    }

    public TransformableConfig getOwner() {
        return getRoot();
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeString(element, PARENT_ID_ATTR, parentId, "");
        writeString(element, FILESET_ID_ATTR, fileSetId, "");
        writeString(element, PATH_ATTR, path, "");
        writeBoolean(element, ENABLED_ATTR, enabled, false);
        writeString(element, PERMISSIONS_ATTR, permissions, DEFAULT_PERMISSIONS);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        parentId = readString(element, PARENT_ID_ATTR, "");
        fileSetId = readString(element, FILESET_ID_ATTR, "");
        path = readString(element, PATH_ATTR, "");
        enabled = readBoolean(element, ENABLED_ATTR, false);
        permissions = readString(element, PERMISSIONS_ATTR, DEFAULT_PERMISSIONS);
    }
}
