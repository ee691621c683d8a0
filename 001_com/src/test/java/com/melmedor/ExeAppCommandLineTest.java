/*
 * Runs the command-line build in a child JVM against a throwaway installation tree under the
 * temporary directory, and checks exit codes and output. run lays out that tree, starts java with
 * the test class path and the given arguments, and collects the exit code, stdout and stderr from
 * files. The cases cover help and version output, an evaluation build that fails without launcher
 * templates, a full build after writeLauncherTemplates has filled them in, cleanup after a failed
 * build, and the license-key requirement of -x.
 */
package com.melmedor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The exe maker's command line (exe4jc), run as its start script runs it: ExeApp's main with
 * melmedor.commandLine set, in a VM of its own because it ends with System.exit.
 */
class ExeAppCommandLineTest {

    @TempDir
    Path dir;

    /**
     * Holds the result of one child run; out and err are the complete contents of the redirected
     * streams.
     */
    private record Run(int exitCode, String out, String err) {
    }

    private Run run(String... args) throws Exception {
        // A classes directory counts as a development tree: the installation is then
        // <baseDir>/../../dist/melmedor.
        Path installation = Files.createDirectories(dir.resolve("dist/melmedor"));
        for (String folder : List.of("bin", "config", "resource")) {
            Files.createDirectories(installation.resolve(folder));
        }
        Files.writeString(installation.resolve("config/config_template.xml"), "<config />");
        // Surefire's test class path is preferred when it is set, otherwise the class path of this
        // VM is used, so the child sees the same classes as the test.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // baseDir is dir/a/b, so the installation resolves to dir/a/b/../../dist/melmedor, which
        // is the tree made above.
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-Dmelmedor.commandLine=true", "-Dinstall4j.baseDir=" + Files.createDirectories(dir.resolve("a/b")),
                "-cp", classPath, ExeApp.class.getName()));
        command.addAll(List.of(args));
        // The working directory is dir, so the relative config name in args and the built
        // executable both resolve there. Output goes to files rather than pipes, so a full pipe
        // buffer cannot stall the child while the test waits.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
        // A child still running after 60 seconds fails the test here.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new Run(process.exitValue(), Files.readString(dir.resolve("out.txt")), Files.readString(dir.resolve("err.txt")));
    }

    /** The installation's launcher templates, as the dist build writes them. */
    private void writeLauncherTemplates() throws Exception {
        // Runs the Java source file at that path, relative to the test's working directory, in
        // source-file mode with the installation folder as its argument. Its output goes to the
        // test's console, and it must exit with 0.
        Process standIns = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                new File("../stubs/src/standins/StandIns.java").getAbsolutePath(), dir.resolve("dist/melmedor").toString()).inheritIO().start();
        assertEquals(0, standIns.waitFor());
    }

    @Test
    void helpAndVersion() throws Exception {
        Run help = run("--help");
        assertEquals(0, help.exitCode());
        // Usage text goes to stderr, while the version goes to stdout.
        assertTrue(help.err().contains("Usage: melmedorc [OPTIONS] [config file]"), help.err());
        Run version = run("-V");
        assertEquals(0, version.exitCode());
        assertTrue(version.out().startsWith("melmedor version "), version.out());
    }

    @Test
    void buildRunsAsEvaluationAndStopsAtTheMissingLauncherTemplate() throws Exception {
        Files.writeString(dir.resolve("hello.exe4j"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<melmedor>\n</melmedor>\n");
        Run build = run("hello.exe4j");
        // The config is empty and no launcher templates were written, so the build loads the file
        // and then ends with exit code 1.
        assertEquals(1, build.exitCode(), build.out() + build.err());
        String output = build.out() + build.err();
        assertTrue(output.contains("Unregistered evaluation version"), output);
        assertTrue(output.contains("Loading config file hello.exe4j"), output);
        assertTrue(output.contains("The launcher template") && output.contains("is missing from this installation"), output);
    }

    @Test
    void buildsTheExecutableWithItsMainClassClassPathAndVersionInfo() throws Exception {
        writeLauncherTemplates();
        Files.writeString(dir.resolve("hello.exe4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <melmedor>
                  <executable name="hello" />
                  <versionInfo include="true" fileVersion="1.2.3.4" productVersion="1.2.3" companyName="Hello Inc" />
                  <java mainClass="demo.Main"><classPath><archive location="lib/demo.jar" /></classPath></java>
                </melmedor>
                """);
        Run build = run("hello.exe4j");
        assertEquals(0, build.exitCode(), build.out() + build.err());
        byte[] exe = Files.readAllBytes(dir.resolve("hello.exe"));
        assertEquals("MZ", new String(exe, 0, 2));
        // Decoding from byte 0 and from byte 1 covers UTF-16LE strings that start at an even or at
        // an odd offset in the file.
        String wide = new String(exe, java.nio.charset.StandardCharsets.UTF_16LE) + new String(exe, 1, exe.length - 1, java.nio.charset.StandardCharsets.UTF_16LE);
        // The archive location is expected with the platform's file separator.
        for (String text : List.of("demo.Main", "lib" + File.separator + "demo.jar", "Hello Inc", "1.2.3.4")) {
            assertTrue(wide.contains(text), text);
        }
        // With a file version only, the product version is the file version.
        Files.writeString(dir.resolve("hello.exe4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <melmedor>
                  <executable name="hello" />
                  <versionInfo include="true" fileVersion="5.6.7.8" />
                  <java mainClass="demo.Main" />
                </melmedor>
                """);
        build = run("hello.exe4j");
        assertEquals(0, build.exitCode(), build.out() + build.err());
        exe = Files.readAllBytes(dir.resolve("hello.exe"));
        wide = new String(exe, java.nio.charset.StandardCharsets.UTF_16LE) + new String(exe, 1, exe.length - 1, java.nio.charset.StandardCharsets.UTF_16LE);
        // The pattern allows one or more NUL characters between the ProductVersion key and its
        // value.
        assertTrue(java.util.regex.Pattern.compile("ProductVersion\0+5\\.6\\.7\\.8").matcher(wide).find());
    }

    @Test
    void failedBuildLeavesNoTemporaryFileInTheOutputDirectory() throws Exception {
        writeLauncherTemplates();
        Files.writeString(dir.resolve("hello.exe4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <melmedor>
                  <executable name="hello" />
                  <splashScreen show="true" bitmapFile="missing.png" />
                  <java mainClass="demo.Main" />
                </melmedor>
                """);
        Run build = run("hello.exe4j");
        // The splash bitmap missing.png does not exist in dir, and the build ends with exit code
        // 1.
        assertEquals(1, build.exitCode(), build.out() + build.err());
        try (var files = Files.list(dir)) {
            // No file ending in .tmp may remain in dir, the directory where the executable is
            // built.
            assertEquals(List.of(), files.filter(f -> f.getFileName().toString().endsWith(".tmp")).toList());
        }
    }

    @Test
    void requiredLicenseStopsBeforeTheBuildWithoutAKey() throws Exception {
        Files.writeString(dir.resolve("hello.exe4j"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<melmedor>\n</melmedor>\n");
        // With -x and no key, the output names the -L option and the run ends with exit code 1
        // before the config file is loaded.
        Run build = run("-x", "hello.exe4j");
        String output = build.out() + build.err();
        assertEquals(1, build.exitCode(), output);
        assertTrue(output.contains("-L [license key]"), output);
        assertFalse(output.contains("Loading config file"), output);
    }
}
