/*
 * Loads a file as UTF-8 properties and answers lookups from them, deferring to the parent for
 * missing keys. The constructor parses the whole file and closes it before returning.
 */
package com.install4j.runtime.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A message bundle read from a UTF-8 file in properties syntax. Missing keys are looked up in the
 * parent bundle.
 */
public class FileResourceBundle extends ResourceBundle {
    /**
     * getProperties returns this object itself, so changes made through it show up in later
     * lookups.
     */
    private final Properties properties = new Properties();

    public FileResourceBundle(File file, ResourceBundle parent) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        setParent(parent);
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    protected Object handleGetObject(String key) {
        // Null for an unknown key lets ResourceBundle go on to the parent.
        return properties.getProperty(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        // Own keys come first, then the parent's; a key present in both is listed only once.
        java.util.Set<String> keys = new java.util.LinkedHashSet<>(properties.stringPropertyNames());
        if (parent != null) {
            keys.addAll(Collections.list(parent.getKeys()));
        }
        return Collections.enumeration(keys);
    }
}
