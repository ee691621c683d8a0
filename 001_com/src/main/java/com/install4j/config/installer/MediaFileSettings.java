package com.install4j.config.installer;

import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * Base of the media files that are installers rather than archives: the Windows and Unix
 * installers and the macOS folder installer in a DMG. Installers keep their data files inside or
 * download them, and may install below a custom base directory.
 */
public abstract class MediaFileSettings extends MediaInstallerConfig {
    private static final String CUSTOM_BASE_DIR = "customBaseDir";
    private static final String DATA_FILE_TYPE = "dataFileType";

    private String customBaseDir = "";
    private DataFileType dataFileType = DataFileType.INCLUDED;

    protected MediaFileSettings(TransformableConfig project, String name) {
        super(project, name);
    }

    public String getCustomBaseDir(boolean resolve) {
        return resolvePath(customBaseDir, resolve);
    }

    public void setCustomBaseDir(String customBaseDir) {
        firePropertyChange(CUSTOM_BASE_DIR, this.customBaseDir, customBaseDir);
        this.customBaseDir = customBaseDir;
    }

    @Override
    public boolean isUseAppDirName() {
        return false;
    }

    public DataFileType getDataFileType() {
        return dataFileType;
    }

    public void setDataFileType(DataFileType dataFileType) {
        firePropertyChange(DATA_FILE_TYPE, this.dataFileType, dataFileType);
        this.dataFileType = dataFileType;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeString(element, CUSTOM_BASE_DIR, customBaseDir, "");
        writeEnum(element, DATA_FILE_TYPE, dataFileType, DataFileType.INCLUDED);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        customBaseDir = readString(element, CUSTOM_BASE_DIR, customBaseDir);
        dataFileType = (DataFileType) readEnum(element, DATA_FILE_TYPE, dataFileType);
    }
}
