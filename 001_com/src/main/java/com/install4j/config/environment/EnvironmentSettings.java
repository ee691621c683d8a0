package com.install4j.config.environment;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.files.FileSetItems;

import org.jdom2.Element;

/**
 * The files and directories of the distribution tree that a media file leaves out.
 */
public class EnvironmentSettings extends FileSetItems {
    private static final String EXCLUDED_FILES = "excludedFiles";

    public EnvironmentSettings(TransformableConfig root) {
        super(root, EXCLUDED_FILES);
    }

    public void writeTo(Element parent) {
        writeXml(parent);
    }

    public void readFrom(Element parent) {
        readXml(parent);
    }
}
