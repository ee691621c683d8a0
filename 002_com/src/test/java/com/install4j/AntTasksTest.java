package com.install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmedor.MelmeDorTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tasks run the executables in bin/ of the installation their classes were loaded from: here
 * the build output folder, where the test puts executables that record their arguments.
 */
class AntTasksTest {

    @TempDir
    Path dir;

    private Path arguments;
    private Path projectFile;

    @BeforeEach
    void installExecutables() throws Exception {
        File installation = new File(Install4JTask.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        Path bin = Files.createDirectories(installation.toPath().resolve("bin"));
        arguments = dir.resolve("arguments.txt");
        for (String executable : List.of("install4jc", "exe4jc", "createbundle")) {
            Files.writeString(bin.resolve(executable), "#!/bin/sh\necho " + executable + " > '" + arguments + "'\nfor a do echo \"$a\"; done >> '" + arguments + "'\n");
        }
        projectFile = Files.writeString(dir.resolve("hello.install4j"), "<install4j/>");
    }

    @Test
    void install4jTaskRunsCompiler() throws Exception {
        Install4JTask task = init(new Install4JTask());
        task.setProjectFile(projectFile.toFile());
        task.setVerbose(true);
        task.setRelease("2.1");
        task.setMediaTypes("windows,unixArchive");
        task.setDisableSigning(true);
        task.execute();

        List<String> lines = Files.readAllLines(arguments);
        assertEquals("install4jc", lines.getFirst());
        assertEquals(projectFile.toString(), lines.getLast());
        assertTrue(lines.containsAll(List.of("-v", "-r", "2.1", "-m", "windows,unixArchive", "-u")), lines.toString());
    }

    @Test
    void projectTaskRejectsInvalidConfiguration() {
        assertThrows(BuildException.class, init(new Install4JTask())::execute);

        Install4JTask verboseAndQuiet = init(new Install4JTask());
        verboseAndQuiet.setProjectFile(projectFile.toFile());
        verboseAndQuiet.setVerbose(true);
        verboseAndQuiet.setQuiet(true);
        assertThrows(BuildException.class, verboseAndQuiet::execute);
    }

    @Test
    void melmeDorTaskRunsExeCompiler() throws Exception {
        MelmeDorTask task = init(new MelmeDorTask());
        task.setProjectFile(projectFile.toFile());
        task.setTest(true);
        task.execute();

        List<String> lines = Files.readAllLines(arguments);
        assertEquals("exe4jc", lines.getFirst());
        assertTrue(lines.contains("-t"), lines.toString());
        assertEquals(projectFile.toString(), lines.getLast());
    }

    @Test
    void createBundleTaskRunsCreateBundle() throws Exception {
        CreateBundleTask task = init(new CreateBundleTask());
        task.setJavaHome(new File(System.getProperty("java.home")));
        task.setOutputDirectory(dir.toFile());
        task.setAddModules("java.sql,jdk.unsupported");
        task.execute();

        List<String> lines = Files.readAllLines(arguments);
        assertEquals("createbundle", lines.getFirst());
        assertTrue(lines.containsAll(List.of("-o", dir.toString(), "-m", "java.sql,jdk.unsupported")), lines.toString());
        assertEquals(System.getProperty("java.home"), lines.getLast());
    }

    private static <T extends Task> T init(T task) {
        Project project = new Project();
        project.init();
        task.setProject(project);
        task.init();
        return task;
    }
}
