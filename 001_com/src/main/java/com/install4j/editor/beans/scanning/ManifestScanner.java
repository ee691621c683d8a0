/*
 * Collects extension entries from JAR manifests and feeds them to a subclass's processEntry. A
 * scan first calls reset, then reads each named manifest as a resource of the concrete class.
 * After that it looks for extension manifests, either through the class loader or in the
 * application's extensions directory. Every manifest goes through scanManifest, which keeps only
 * the per-entry sections whose attributes set one of the configured extension types to true.
 */
package com.install4j.editor.beans.scanning;

import com.install4j.Install4JApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public abstract class ManifestScanner {
    /**
     * When this system property is true, the extension scan logs its progress to standard error.
     */
    private static final String LOG_EXTENSIONS_PROPERTY = "install4j.logExtensions";

    public static final String EXTENSIONS_MANIFEST = "META-INF/extensions.mf";

    /**
     * manifestNames are the resources read first on every scan. extensionTypes are the attribute
     * names whose value "true" marks an entry as an extension.
     */
    private String[] manifestNames;
    private String[] extensionTypes;

    public ManifestScanner(String[] manifestNames, String[] extensionTypes) {
        this.manifestNames = manifestNames;
        this.extensionTypes = extensionTypes;
    }

    /**
     * Handles one extension entry and returns whether it counts as found. reset clears per-scan
     * state and runs before any entry is processed.
     */
    protected abstract boolean processEntry(Map.Entry<String, Attributes> extensionEntry, boolean log);
    protected abstract void reset();

    /**
     * reset must come first so that a subclass's duplicate tracking covers all manifests of this
     * scan, built-in and extension alike.
     */
    public void scan() {
        reset();

        for (String manifestName : manifestNames) {
            loadManifest(manifestName);
        }

        scanExtensions();
    }

    private void loadManifest(String manifestName) {
        // The name is resolved relative to the concrete subclass's package unless it starts with a
        // slash. A missing resource aborts the scan, while a read error is printed and the scan
        // goes on. Built-in manifests are scanned with logging off.
        InputStream inputStream = this.getClass().getResourceAsStream(manifestName);
        if (inputStream == null) {
            throw new RuntimeException(manifestName + " not found.");
        }
        try {
            Manifest manifest = new Manifest(inputStream);
            scanManifest(manifest, false);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void scanExtensions() {
        Install4JApplication app = Install4JApplication.getInstance();
        // Without an application instance, only the named manifests are scanned.
        if (app == null) {
            return;
        }

        boolean log = Boolean.getBoolean(LOG_EXTENSIONS_PROPERTY);

        // Without an extensions directory, every extensions manifest visible to this class's
        // loader is scanned. Any read error here is rethrown and aborts the scan.
        if (!app.usesExtensionsDirectory()) {
            try {
                Enumeration<URL> resources = getClass().getClassLoader().getResources(EXTENSIONS_MANIFEST);
                while (resources.hasMoreElements()) {
                    URL url = resources.nextElement();
                    if (log) {
                        System.err.println("Scanning extensions manifest " + url);
                    }
                    try (InputStream is = url.openStream()) {
                        Manifest manifest = new Manifest(is);
                        scanManifest(manifest, log);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        } else {
            File extensionFolder = app.getExtensionsDir();
            // list returns null when the folder is missing or unreadable, and then no extension
            // JARs are scanned.
            String[] extensionsFiles = extensionFolder.list();
            if (extensionsFiles == null) {
                return;
            }
            for (String file : extensionsFiles) {
                // Only names ending in ".jar", in any letter case, are opened, and directories
                // with such names are skipped.
                if (!file.toLowerCase().endsWith(".jar")) {
                    continue;
                }
                File f = new File(extensionFolder, file);
                if (f.isDirectory()) {
                    continue;
                }
                // Opened without signature verification. The JAR's main manifest and its embedded
                // extensions manifest are both scanned, and an I/O error skips only this JAR.
                try (JarFile extension = new JarFile(f, false)) {
                    if (log) {
                        System.err.println("Scanning " + extension.getName() + " for extensions:");
                        System.err.println("Scanning manifest");
                    }
                    Manifest manifest = extension.getManifest();
                    if (manifest != null) {
                        scanManifest(manifest, log);
                    }

                    ZipEntry entry = extension.getEntry(EXTENSIONS_MANIFEST);
                    if (entry != null) {
                        if (log) {
                            System.err.println("Scanning " + EXTENSIONS_MANIFEST);
                        }
                        InputStream inputStream = extension.getInputStream(entry);
                        manifest = new Manifest(inputStream);
                        inputStream.close();
                        scanManifest(manifest, log);
                    } else if (log) {
                        System.err.println(EXTENSIONS_MANIFEST + " does not exist");
                    }
                    extension.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scanManifest(Manifest manifest, boolean log) {
        // Only the named per-entry sections are examined, not the main attributes. found records
        // whether any entry returned true and affects only the closing log message.
        boolean found = false;
        Map<String, Attributes> entries = manifest.getEntries();
        for (Map.Entry<String, Attributes> entry : entries.entrySet()) {
            if (isExtensionEntry(entry)) {
                boolean b = processEntry(entry, log);
                found |= b;
            }
        }
        if (log && !found) {
            System.err.println("No extension entries found.");
        }
    }

    private boolean isExtensionEntry(Map.Entry<String, Attributes> extensionEntry) {
        // An entry qualifies when any configured type attribute equals "true" ignoring case, so
        // "TRUE" counts; a missing attribute or any other value does not.
        for (String extensionType : extensionTypes) {
            String extensionValue = extensionEntry.getValue().getValue(extensionType);
            if (extensionValue != null && extensionValue.equalsIgnoreCase(Boolean.TRUE.toString())) {
                return true;
            }
        }
        return false;
    }
}
