package com.install4j.config.installer;

import com.welneria.internal.util.XMLEnum;

/**
 * Where an installer keeps its data files: inside the media file or on a web server, from where
 * the installer downloads them.
 */
public enum DataFileType implements XMLEnum {
    INCLUDED("included", "Include data files in the media file"),
    DOWNLOADABLE("downloadable", "Download data files on demand");

    private final String xmlValue;
    private final String displayName;

    DataFileType(String xmlValue, String displayName) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    @Override
    public Enum[] getXMLEnums() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
