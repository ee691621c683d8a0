/*
 * Converts between file property values and their text: a File becomes its path, and non-blank
 * text becomes an ExternalFile.
 */
package com.install4j.propertyeditor;

import com.install4j.api.beans.ExternalFile;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import java.io.File;

/**
 * The converter of file properties with the external file converter context: text becomes an
 * ExternalFile.
 */
public class FileObjectConverter implements ObjectConverter {
    @Override
    public boolean supportToString(Object object, ConverterContext converterContext) {
        return true;
    }

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        // A null value shows as an empty string; a non-null value must be a File, otherwise the
        // cast throws ClassCastException.
        if (o != null) {
            File file = (File)o;
            return file.getPath();
        } else {
            return "";
        }
    }

    public boolean supportFromString(String s, ConverterContext converterContext) {
        return true;
    }

    public Object fromString(String s, ConverterContext converterContext) {
        // Null, empty or whitespace-only text gives null, so clearing the cell clears the value.
        // Other text is passed on untrimmed; for example, " a.txt" becomes ExternalFile(" a.txt").
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        return new ExternalFile(s);
    }
}
