/*
 * Keeps the class index of the last jar indexed, keyed by its canonical path, plus
 * referenced-class sets keyed by folder file. storeCache copies the maps it is given; the Set
 * values inside are shared, not copied. restoreIfUnchanged copies them back into the caller's maps
 * when the canonical path matches, and it does not check whether the file's contents changed.
 */
package com.install4j.compiler.modules;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class DependencyCache {

    private File jarFile;

    private LinkedHashMap<String, Set<String>> cachedDependencies;
    private Map<String,String> cachedEntryClasses;

    /**
     * Lookups use the File exactly as passed, not its canonical form, so two different File
     * objects for one folder are separate keys.
     */
    private Map<File,Set<String>> dependenciesByJar = new HashMap<>();

    public boolean restoreIfUnchanged(File canonicalJarFile, LinkedHashMap<String, Set<String>> dependencies, HashMap<String, String> entryClasses) throws IOException {
        if (jarFile != null && jarFile.equals(canonicalJarFile.getCanonicalFile())) {
            dependencies.putAll(cachedDependencies);
            entryClasses.putAll(cachedEntryClasses);
            return true;
        } else {
            return false;
        }
    }

    public void storeCache(File canonicalJarFile, LinkedHashMap<String, Set<String>> dependencies, HashMap<String, String> entryClasses) throws IOException {
        jarFile = canonicalJarFile.getCanonicalFile();
        cachedDependencies = new LinkedHashMap<>(dependencies);
        cachedEntryClasses = new HashMap<>(entryClasses);
    }

    public Set<String> getDependencies(File file) throws IOException {
        return dependenciesByJar.get(file);
    }

    public void putDependencies(File file, Set<String> folderDependencies) throws IOException {
        dependenciesByJar.put(file, folderDependencies);
    }
}
