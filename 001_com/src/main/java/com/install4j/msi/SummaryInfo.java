/*
 * Wraps the first section of a POI property set read from the SummaryInformation stream; read must
 * run before any other method. Properties are fetched and changed by id, and write re-encodes the
 * whole set. Before writing, each string property is checked against or adapted to the section's
 * code page, so the stream can be written in that code page.
 */
package com.install4j.msi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.Section;
import org.apache.poi.hpsf.WritingNotSupportedException;

/**
 * The SummaryInformation property set of an MSI database, addressed by property id (1 is the
 * code page, which also encodes the string properties).
 */
public class SummaryInfo {
    private static final int CODE_PAGE_ID = 1;

    private PropertySet propertySet;

    public void read(InputStream in) throws IOException {
        try {
            propertySet = new PropertySet(in);
        } catch (NoPropertySetStreamException e) {
            // POI's parse failure is wrapped so callers only deal with IOException.
            throw new IOException(e);
        }
    }

    public Object getProperty(int id) {
        return getSection().getProperty(id);
    }

    public void setProperty(int id, Object value) {
        Section section = getSection();
        // POI keeps the code page as the section's code page rather than as an ordinary property,
        // so it needs an Integer and can't be removed with null.
        if (id == CODE_PAGE_ID) {
            section.setCodepage((Integer)value);
        } else if (value == null) {
            section.removeProperty(id);
        } else {
            section.setProperty(id, value);
        }
    }

    public void write(OutputStream out, boolean failForUnencodable) throws IOException, UnencodableException {
        Section section = getSection();
        int codePage = section.getCodepage();
        for (Property property : section.getProperties()) {
            if (property.getValue() instanceof String value) {
                if (failForUnencodable) {
                    MsiUtils.requireEncodable(codePage, value);
                } else {
                    // The adapted string replaces the value under the same id.
                    section.setProperty((int)property.getID(), MsiUtils.replaceUnencodable(codePage, value));
                }
            }
        }
        try {
            propertySet.write(out);
        } catch (WritingNotSupportedException e) {
            throw new IOException(e);
        }
    }

    private Section getSection() {
        return propertySet.getFirstSection();
    }
}
