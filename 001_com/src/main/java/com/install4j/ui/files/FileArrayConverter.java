/*
 * Converts between a File array and a single string of paths separated by "; ", in both
 * directions.
 */
package com.install4j.ui.files;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileArrayConverter implements ObjectConverter {
    @Override
    public boolean supportToString(Object object, ConverterContext context) {
        return true;
    }

    @Override
    public String toString(Object object, ConverterContext context) {
        File[] files = (File[]) object;
        // A null array becomes an empty string. The separator is added before every path except
        // the first, so files a and b become "a; b".
        if (files == null) return "";
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            if (!sb.isEmpty()) sb.append("; ");
            sb.append(file.getPath());
        }
        return sb.toString();
    }

    public boolean supportFromString(String object, ConverterContext context) {return true;}

    public Object fromString(String string, ConverterContext context) {
        // Blank text gives null, not an empty array. Otherwise the text is split on the exact ";
        // ", so "a; b" yields two files while "a;b" stays one file.
        if (string.trim().isEmpty()) return null;
        List<File> list = new ArrayList<>();
        for (String s : string.split("; ")) list.add(new File(s));
        return list.toArray(new File[0]);
    }
}
