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

    private String parentId = "";
    private String fileSetId = "";
    private String path = "";

    public MountPoint(TransformableConfig root) {
        super(root, MOUNT_POINT_TAG);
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

    public TransformableConfig getOwner() {
        return getRoot();
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeString(element, PARENT_ID_ATTR, parentId, "");
        writeString(element, FILESET_ID_ATTR, fileSetId, "");
        writeString(element, PATH_ATTR, path, "");
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        parentId = readString(element, PARENT_ID_ATTR, "");
        fileSetId = readString(element, FILESET_ID_ATTR, "");
        path = readString(element, PATH_ATTR, "");
    }
}
