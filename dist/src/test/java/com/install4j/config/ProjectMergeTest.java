/*
 * Builds three small projects in a temporary folder, runs the install4jc command-line compiler
 * from target/install4j on the main one, and inspects the Windows archive it produces. The project
 * helper writes each project file together with one text file whose name and content are the
 * project's name. The main project merges part normally and skip with mergeFiles="false". The
 * build must finish within 120 seconds, and its console output is attached to each assertion
 * message.
 */
package com.install4j.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A project that merges other project files: install4jc puts the files of the merged projects into the main
 * project's media file, except those of a merged project that does not merge files.
 */
class ProjectMergeTest {

    /**
     * A fresh temporary folder for each test holds all three projects, the build output and
     * out.txt.
     */
    @TempDir
    Path dir;

    /**
     * Creates name/files/name.txt containing the name, plus name/name.install4j mapping that
     * folder through a dirEntry on mount point 10. %1$s is reused for the name, the short name and
     * the end of applicationId; %2$s fills mergedProjects and %3$s fills mediaSets. Example:
     * project("part", "", "") writes part/files/part.txt containing "part" and a project with no
     * merged projects and no media set.
     */
    private void project(String name, String mergedProjects, String mediaSets) throws Exception {
        Files.createDirectories(dir.resolve(name + "/files"));
        Files.writeString(dir.resolve(name + "/files/" + name + ".txt"), name);
        Files.writeString(dir.resolve(name + "/" + name + ".install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="%1$s" shortName="%1$s" applicationId="1234-5678-9012-%1$s" version="1.0">
                    <mergedProjects>%2$s</mergedProjects>
                  </application>
                  <files>
                    <mountPoints>
                      <mountPoint id="10" />
                    </mountPoints>
                    <entries>
                      <dirEntry mountPoint="10" file="files" />
                    </entries>
                  </files>
                  <launchers />
                  <installerGui />
                  <mediaSets>%3$s</mediaSets>
                  <buildIds />
                </install4j>
                """.formatted(name, mergedProjects, mediaSets));
    }

    @Test
    void mergedFilesEndUpInTheMediaFile() throws Exception {
        project("part", "", "");
        project("skip", "", "");
        // Only main declares a media set, a Windows archive with no bundled JRE, so only one
        // archive is built. Merged project paths are relative to main's folder, hence ../part.
        project("main", """
                <project id="50" name="Part" projectFile="../part/part.install4j" />
                <project id="51" name="Skip" projectFile="../skip/skip.install4j" mergeFiles="false" />""",
                "<windowsArchive name=\"Windows Archive\" id=\"20\"><jreBundle jreBundleSource=\"none\" /></windowsArchive>");
        // The process runs in dir, so "-d out" and "main/main.install4j" resolve inside the
        // temporary folder. The -J prefix hands user.home to install4jc's JVM, and stdout and
        // stderr both go to out.txt.
        ProcessBuilder builder = new ProcessBuilder(new File("target/install4j/bin/install4jc").getAbsolutePath(),
                "-J-Duser.home=" + dir, "-d", "out", "main/main.install4j").directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
        // JAVA_HOME points install4jc at the JVM that runs the test.
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process process = builder.start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out.txt"));
        assertEquals(0, process.exitValue(), out);
        // The expected name combines the short name "main", the platform windows-x64 and version
        // 1.0 written as 1_0. Entries sit under the folder "main".
        try (ZipFile zip = new ZipFile(dir.resolve("out/main_windows-x64_1_0.zip").toFile())) {
            assertNotNull(zip.getEntry("main/main.txt"), out);
            // part.txt is copied in from the merged project with its content "part". skip.txt must
            // be absent because its project sets mergeFiles="false".
            assertEquals("part", new String(zip.getInputStream(zip.getEntry("main/part.txt")).readAllBytes()));
            assertNull(zip.getEntry("main/skip.txt"));
        }
    }
}
