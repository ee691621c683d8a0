package com.install4j.config.files;

import com.install4j.config.ComponentConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * A root directory of the distribution tree, such as the installation directory. Its name is the
 * directory it stands for; it belongs to a file set, or to the default file set when the file set
 * ID is empty.
 */
public class FileSetRef extends ComponentConfig {
    public static final String ROOT_TAG = "root";
    private static final String FILESET_ID_ATTR = "fileset";
    private static final String PATH_ATTR = "location";

    private String fileSetId = "";
    private String path = "";

    public FileSetRef(TransformableConfig root) {
        super(root, ROOT_TAG);
    }

    /** A root directory of the file set with the given ID. */
    public FileSetRef(TransformableConfig root, String fileSetId) {
        this(root);
        this.fileSetId = fileSetId;
    }

    public String getFileSetId() {
        return fileSetId;
    }

    public void setFileSetId(String fileSetId) {
        setAttributeText(FILESET_ID_ATTR, this.fileSetId, fileSetId);
        this.fileSetId = fileSetId;
    }

    /**
     * The directory this root stands for, such as an absolute directory outside the installation.
     */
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
        writeString(element, FILESET_ID_ATTR, fileSetId, "");
        writePathAttribute(element, PATH_ATTR, path, "");
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        fileSetId = readString(element, FILESET_ID_ATTR, "");
        path = readPath(element, PATH_ATTR, "");
    }
}
