/*
 * Pairs a language id with the path of an HTML comment file and saves them as a "file" element.
 * The setters fire change events named like the XML attributes, getPath passes its resolve flag on
 * to resolvePath, and copyFiles rebases the stored path when the project moves.
 */
package com.install4j.config.settings;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ProjectConfig;

import java.io.File;

import org.jdom2.Element;

/**
 * An HTML file with the update comment for one language, stored as a "file" element.
 */
public class CommentFile extends RootedConfig {
    private static final String FILE_ELEMENT = "file";
    private static final String LANGUAGE_ID_ATTRIBUTE = "languageId";
    private static final String PATH_ATTRIBUTE = "path";

    private String languageId = "";
    private String path = "";

    public CommentFile(TransformableConfig root) {
        super(root);
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        firePropertyChange(LANGUAGE_ID_ATTRIBUTE, this.languageId, languageId);
        this.languageId = languageId;
    }

    public String getPath(boolean resolve) {
        return resolvePath(path, resolve);
    }

    public void setPath(String path) {
        firePropertyChange(PATH_ATTRIBUTE, this.path, path);
        this.path = path;
    }

    /**
     * Rebases a relative path when the project is saved to another directory.
     */
    public void copyFiles(File origInstallerDir, File newInstallerDir) {
        // Reassigns the field directly, so no property change event fires. The new directory comes
        // before the original one, the same argument order relocatePaths in CodeSigningConfig
        // uses.
        path = ProjectConfig.relativizePath(path, newInstallerDir, origInstallerDir);
    }

    public void writeTo(Element parent) {
        Element element = new Element(FILE_ELEMENT);
        writeValue(element, LANGUAGE_ID_ATTRIBUTE, languageId);
        writePathAttribute(element, PATH_ATTRIBUTE, path, null);
        addChild(element, parent);
    }

    /**
     * Takes the "file" element itself, while writeTo takes the parent.
     */
    public void readFrom(Element element) {
        languageId = readString(element, LANGUAGE_ID_ATTRIBUTE, languageId);
        path = readPath(element, PATH_ATTRIBUTE, path);
    }
}
