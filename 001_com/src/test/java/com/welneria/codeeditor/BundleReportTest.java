/*
 * Checks the command-line bundle report. It builds a temporary folder that holds a jar bundle, an
 * unpacked bundle folder and a plain file, then runs the report's main on that folder with
 * standard output captured. The printed text is compared with one pair: bundle org.a and its
 * single unmet requirement org.c.
 */
package com.welneria.codeeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundleReportTest {

    @TempDir
    Path dir;

    /**
     * Only the requirements missing from the folder are reported; versions and directives are
     * ignored, and bundles can be jars or unpacked folders.
     */
    @Test
    void reportsMissingRequirements() throws Exception {
        // org.a requires org.b with a version range, and also org.c. Neither the singleton
        // directive on its name nor the version attribute may show up in the reported names.
        jar("a.jar", "org.a;singleton:=true", "org.b;bundle-version=\"[1,2)\",org.c");
        Path folder = Files.createDirectories(dir.resolve("org.b/META-INF"));
        try (OutputStream out = Files.newOutputStream(folder.resolve("MANIFEST.MF"))) {
            manifest("org.b", null).write(out);
        }
        // This file has no manifest, so the report has to skip it rather than list it.
        Files.writeString(dir.resolve("readme.txt"), "not a bundle");

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // main prints to System.out, so output goes to a buffer with autoflush. The finally block
        // puts the real stream back even if main throws, so later tests still print normally.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            BundleReportKt.main(new String[] {dir.toString()});
        } finally {
            System.setOut(out);
        }
        // org.b is present as an unpacked folder, so org.c is the only requirement of org.a left
        // unmet. org.b itself requires nothing and is not listed.
        assertEquals("[(org.a, [org.c])]", buffer.toString(StandardCharsets.UTF_8).trim());
    }

    private void jar(String name, String symbolicName, String requires) throws IOException {
        // The jar holds only the manifest, which JarOutputStream writes as its first entry;
        // closing the stream finishes the archive.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(dir.resolve(name)), manifest(symbolicName, requires))) {
            out.flush();
        }
    }

    private static Manifest manifest(String symbolicName, String requires) {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName);
        // Require-Bundle is left out when requires is null, as it is for the unpacked org.b.
        if (requires != null) {
            manifest.getMainAttributes().putValue("Require-Bundle", requires);
        }
        return manifest;
    }
}
