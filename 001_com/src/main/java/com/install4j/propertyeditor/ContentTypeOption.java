package com.install4j.propertyeditor;

import com.install4j.api.beaninfo.FileContentType;
import com.jidesoft.grid.EditorContext;

/**
 * Editor context of a file property. Its name is the file content type, so the editor
 * registered for OTHER, TEXT or HTML is found for every property of that content type; it also
 * carries the chooser settings of the property.
 */
public class ContentTypeOption extends EditorContext {

    public static final ContentTypeOption OTHER = new ContentTypeOption(FileContentType.OTHER);
    public static final ContentTypeOption TEXT = new ContentTypeOption(FileContentType.TEXT);
    public static final ContentTypeOption HTML = new ContentTypeOption(FileContentType.HTML);

    private final FileStorageMode storageMode;
    private final int fileChooserMode;
    private final String description;
    private final String[] extensions;
    private final FileContentType contentType;
    private final boolean showInstallerVariables;

    private ContentTypeOption(FileContentType contentType) {
        this(FileStorageMode.INTERNAL, 0, "All files", new String[0], contentType, true, "");
    }

    /**
     * @param fileChooserMode a JFileChooser selection mode
     */
    public ContentTypeOption(FileStorageMode storageMode, int fileChooserMode, String description, String[] extensions,
                             FileContentType contentType, boolean showInstallerVariables, String emptyMessage) {
        super(contentType.name());
        this.storageMode = storageMode;
        this.fileChooserMode = fileChooserMode;
        this.description = description;
        this.extensions = extensions;
        this.contentType = contentType;
        this.showInstallerVariables = showInstallerVariables;
    }

    public FileStorageMode getStorageMode() {
        return storageMode;
    }

    /**
     * The JFileChooser selection mode: 0 files, 1 directories, 2 both.
     */
    public int getDisplayOrder() {
        return fileChooserMode;
    }

    public String getDescription() {
        return description;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public FileContentType getContentType() {
        return contentType;
    }

    /**
     * Whether installer variables may be inserted into the file name.
     */
    public boolean isSelectable() {
        return showInstallerVariables;
    }
}
