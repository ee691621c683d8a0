package com.install4j.beans.propertypanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The help page generator, run on the installation folder's jars: its bean pages list the beans of the
 * bean info manifests, the JSON action of its own jar among them.
 */
class HelpGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void writesTheBeanPages() throws Exception {
        Path installation = Path.of("target/install4j").toAbsolutePath();
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + dir, "-Dinstall4j.baseDir=" + installation.resolve("bin"),
                "-cp", installation.resolve("lib") + File.separator + "*", HelpGenerator.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out.txt"));
        assertEquals(0, process.exitValue(), out);
        assertTrue(Files.readString(dir.resolve("actions.xml"), StandardCharsets.ISO_8859_1).contains("<b>Modify JSON files</b>"), out);
    }
}
