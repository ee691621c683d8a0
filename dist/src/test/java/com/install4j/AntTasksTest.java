/*
 * Builds a real Ant project in a temporary folder. It finds a JDK beside the running one that has
 * jmods, compiles a one-class module and packs it into a jmod, then writes an install4j project
 * and a build.xml that declare both tasks from the task jar. Ant is started in a separate java
 * process with only the ant- jars of the same lib folder on its class path. The test checks the
 * build log, the archive in out/ and the release file inside the bundle. Every external command
 * goes through run, which fails on a timeout or a nonzero exit.
 */
package com.install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Ant tasks as users declare them: the task jar of the installation's lib/ alone on the
 * taskdef class path, run by Ant (its jars in lib/) in a VM of its own, with the executables of the
 * installation.
 */
class AntTasksTest {

    @TempDir
    Path dir;

    @Test
    void buildsAnArchiveAndABundleWithAJmod() throws Exception {
        // A JDK with jmods (jlink runs on them), and a small module made into a jmod with its tools.
        Path jdk;
        // Searches the folders beside the running JVM's home and takes the first one that has both
        // a jmods folder and bin/jmod; orElseThrow fails the test when there is none.
        try (Stream<Path> jdks = Files.list(Path.of(System.getProperty("java.home")).getParent())) {
            jdk = jdks.filter(j -> Files.isDirectory(j.resolve("jmods")) && Files.exists(j.resolve("bin/jmod"))).findFirst().orElseThrow();
        }
        Path source = Files.createDirectories(dir.resolve("src/com/example/hello"));
        Files.writeString(dir.resolve("src/module-info.java"), "module com.example.hello { exports com.example.hello; }");
        Files.writeString(source.resolve("Hello.java"), "package com.example.hello; public class Hello {}");
        // The relative paths resolve against the temporary folder, which run sets as the working
        // directory, so the classes land in classes/ there.
        run(jdk + "/bin/javac", "-d", "classes", "src/module-info.java", "src/com/example/hello/Hello.java");
        run(jdk + "/bin/jmod", "create", "--class-path", "classes", "com.example.hello.jmod");
        Files.writeString(Files.createDirectories(dir.resolve("files")).resolve("readme.txt"), "read me");
        Files.writeString(dir.resolve("p.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers />
                  <installerGui />
                  <mediaSets><unixArchive name="Unix Archive" id="20"><jreBundle jreBundleSource="none" /></unixArchive></mediaSets>
                  <buildIds />
                </install4j>
                """);
        // Made absolute because Ant runs in the temporary folder, not in the test's working
        // directory.
        File lib = new File("target/install4j/lib").getAbsoluteFile();
        // %1$s is the lib folder, used for both taskdefs, and %2$s is the JDK. ${basedir} is left
        // for Ant to fill. release="2.0" is what later gives the archive its 2_0 suffix.
        Files.writeString(dir.resolve("build.xml"), """
                <project name="demo" default="all">
                  <taskdef name="install4j" classname="com.install4j.Install4JTask" classpath="%1$s/install4j-002-1.0-SNAPSHOT.jar"/>
                  <taskdef name="createbundle" classname="com.install4j.CreateBundleTask" classpath="%1$s/install4j-002-1.0-SNAPSHOT.jar"/>
                  <target name="all">
                    <install4j projectfile="p.install4j" release="2.0"><vmparameter value="-Duser.home=${basedir}"/></install4j>
                    <createbundle javahome="%2$s" outputdirectory="bundles" addModuleSet="jre" unpacked="true">
                      <vmparameter value="-Duser.home=${basedir}"/>
                      <jmod file="com.example.hello.jmod"/>
                    </createbundle>
                  </target>
                </project>
                """.formatted(lib, jdk));
        String antJars;
        try (Stream<Path> jars = Files.list(lib.toPath())) {
            // Only jars whose names start with "ant-" are joined with the platform path separator;
            // the task jar reaches Ant only through the taskdef class path.
            antJars = jars.filter(j -> j.getFileName().toString().startsWith("ant-")).map(Path::toString).collect(Collectors.joining(File.pathSeparator));
        }
        // With no arguments, Ant reads build.xml from the working directory and runs its default
        // target, all.
        String log = run(System.getProperty("java.home") + "/bin/java", "-cp", antJars, "org.apache.tools.ant.Main");
        assertTrue(log.contains("BUILD SUCCESSFUL"), log);
        assertTrue(Files.exists(dir.resolve("out/demoapp_unix_2_0.tar.gz")), log);

        // The bundle holds the jmod's module and the JRE module set: no development tools.
        Path bundle;
        try (Stream<Path> files = Files.list(dir.resolve("bundles"))) {
            // Takes whichever entry the listing yields first.
            bundle = files.findFirst().orElseThrow();
        }
        // tar writes the bundle's top-level release file to standard output, which run returns as
        // the log text.
        String release = run("tar", "xzOf", bundle.toString(), "release");
        // The spaces on both sides keep a longer module name that merely contains one of these
        // from matching.
        assertTrue(release.contains(" com.example.hello ") && release.contains(" java.desktop "), release);
        // addModuleSet="jre" must leave out the compiler module.
        assertTrue(!release.contains("jdk.compiler"), release);
    }

    private String run(String... command) throws Exception {
        // Every command writes the same log.txt, and each run replaces its contents. Standard
        // error is merged into it.
        Path log = dir.resolve("log.txt");
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile());
        // Children see the running test JVM as JAVA_HOME.
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process process = builder.start();
        // waitFor returns false if the process has not ended within 300 seconds, which fails the
        // test.
        assertTrue(process.waitFor(300, TimeUnit.SECONDS));
        String output = Files.readString(log);
        assertEquals(0, process.exitValue(), output);
        return output;
    }
}
