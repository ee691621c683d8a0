/*
 * Runs the built createbundle launcher as a separate process with its home and output inside a
 * temporary folder. One test bundles the JDK running the tests, unpacks the archive with tar and
 * checks that its java reports the same version. The other passes a folder that does not exist and
 * expects one message and no output folder.
 */
package com.install4j;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The createbundle command of the installation folder, bundling the JDK the tests run on.
 */
class CreateBundleTest {

    @TempDir
    Path dir;

    @Test
    void bundlesALocalJdkIntoARunnableJre() throws Exception {
        // Output and errors go to one log file, so that every later assertion can show the whole
        // log when it fails.
        ProcessBuilder builder = new ProcessBuilder(new File("target/install4j/bin/createbundle").getAbsolutePath(),
                "-J-Duser.home=" + dir, "-o", dir.resolve("out").toString(), "-v", "jre", "-i", "test", System.getProperty("java.home"))
                .redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile());
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process process = builder.start();
        // The timed wait returns false while the process still runs, so a hung launcher fails the
        // test after 300 seconds instead of blocking it.
        assertTrue(process.waitFor(300, TimeUnit.SECONDS));
        String log = Files.readString(dir.resolve("log.txt"));
        assertEquals(0, process.exitValue(), log);
        Path bundle;
        try (Stream<Path> files = Files.list(dir.resolve("out"))) {
            // If no file has the expected suffix, the launcher's log becomes the failure message.
            bundle = files.filter(f -> f.getFileName().toString().endsWith("-jre_test.tar.gz")).findFirst().orElseThrow(() -> new AssertionError(log));
        }
        Path jre = Files.createDirectories(dir.resolve("jre"));
        assertEquals(0, new ProcessBuilder("tar", "xzf", bundle.toString(), "-C", jre.toString()).inheritIO().start().waitFor());
        Process java = new ProcessBuilder(jre.resolve("bin/java").toString(), "-version").redirectErrorStream(true).start();
        // The output is read before waiting, so a full pipe cannot stall the child process.
        String version = new String(java.getInputStream().readAllBytes());
        assertEquals(0, java.waitFor(), version);
        // The version the test JVM reports must appear in the unpacked java's output, which ties
        // the bundle to this JDK.
        assertTrue(version.contains(System.getProperty("java.version")), version + " / " + List.of(System.getProperty("java.version")));
    }

    @Test
    void aMissingJdkFolderEndsWithTheVersionMessage() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(new File("target/install4j/bin/createbundle").getAbsolutePath(),
                "-J-Duser.home=" + dir, "-o", dir.resolve("out").toString(), dir.resolve("nojdk").toString()).redirectErrorStream(true);
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process process = builder.start();
        String log = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor(), log);
        assertEquals("The version of the JDK cannot be determined. Consider using the generated bundle feature instead.", log.strip());
        // An absent output folder shows that the launcher stopped before it wrote anything.
        assertFalse(Files.exists(dir.resolve("out")), log);
    }
}
