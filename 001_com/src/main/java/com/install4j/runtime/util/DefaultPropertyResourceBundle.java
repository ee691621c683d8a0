/*
 * Builds a properties-backed bundle from a file and chains the given parent, which ResourceBundle
 * consults for keys the file lacks. create closes the file after parsing, even when parsing fails,
 * and is the only way to reach the private constructor.
 */
package com.install4j.runtime.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A message bundle read from a properties file, with a parent for missing keys.
 */
public class DefaultPropertyResourceBundle extends PropertyResourceBundle {

    private DefaultPropertyResourceBundle(InputStream in, ResourceBundle parent) throws IOException {
        super(in);
        setParent(parent);
    }

    public static DefaultPropertyResourceBundle create(File file, ResourceBundle parent) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return new DefaultPropertyResourceBundle(in, parent);
        }
    }
}
