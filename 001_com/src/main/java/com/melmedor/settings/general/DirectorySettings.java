package com.melmedor.settings.general;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;

/**
 * The directories the IDE remembers between runs: where the last project file was chosen and
 * where the last HTML report was written. Kept in the global settings.
 */
public class DirectorySettings extends XmlProperties {
    private static final String ELEMENT = "directories";
    private static final String LAST_DIRECTORY_KEY = "lastDirectory";
    private static final String REPORT_DIRECTORY_KEY = "reportDirectory";

    private String lastDirectory = "";
    private String reportDirectory = "";

    public String getLastDirectory() {
        return lastDirectory;
    }

    public void setLastDirectory(String lastDirectory) {
        this.lastDirectory = lastDirectory == null ? "" : lastDirectory;
    }

    public String getReportDirectory() {
        return reportDirectory;
    }

    public void setReportDirectory(String reportDirectory) {
        this.reportDirectory = reportDirectory == null ? "" : reportDirectory;
    }

    @Override
    public void write(Element parent) {
        Element element = new Element(ELEMENT);
        writeString(element, LAST_DIRECTORY_KEY, lastDirectory, "");
        writeString(element, REPORT_DIRECTORY_KEY, reportDirectory, "");
        parent.addContent(element);
    }

    /** A missing element keeps the current directories. */
    @Override
    public void read(Element parent) {
        Element element = parent.getChild(ELEMENT);
        if (element != null) {
            lastDirectory = readString(element, LAST_DIRECTORY_KEY, lastDirectory);
            reportDirectory = readString(element, REPORT_DIRECTORY_KEY, reportDirectory);
        }
    }
}
