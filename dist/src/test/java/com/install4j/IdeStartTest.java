/*
 * Starts the IDE's entry point on a daemon thread with a generated one-directory project. It polls
 * the AWT window list until the main frame shows the loaded project, triggers the build action on
 * the event thread and clicks through the evaluation dialog. It then waits for the frame's build
 * thread to appear and clear, and checks the build log and the archive on disk. A second part
 * loads a richer project, saves it, loads that output and saves again, and requires both saved
 * texts to match exactly.
 */
package com.install4j;

import com.install4j.actions.BuildAction;
import com.install4j.concepts.BuildStep;
import com.install4j.config.EvaluationDialog;
import com.install4j.config.ProjectConfig;
import com.install4j.ui.MainFrame;
import com.welneria.internal.gui.output.OutputPane;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The IDE as its start script runs it, on a project file given, building it from the Build menu; and a
 * project saved and loaded again.
 */
class IdeStartTest {

    /**
     * JUnit gives each test a fresh directory; it also serves as user.home, so the IDE's per-user
     * files land inside it.
     */
    @TempDir
    Path dir;

    @Test
    void mainWindowOpensTheProjectBuildsItAndAProjectSavesAndLoadsAgain() throws Exception {
        Path project = dir.resolve("small.install4j");
        // The dirEntry and mediaDir below are relative paths, and the final check expects the
        // archive under dir/media, next to the project file.
        Files.createDirectories(dir.resolve("files/sub"));
        Files.writeString(dir.resolve("files/readme.txt"), "read me");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Small Demo" shortName="small" applicationId="1234-5678-9012-3456" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <files>
                    <mountPoints>
                      <mountPoint id="22" />
                    </mountPoints>
                    <entries>
                      <dirEntry mountPoint="22" file="./files" />
                    </entries>
                  </files>
                  <launchers />
                  <installerGui />
                  <mediaSets>
                    <windowsArchive name="Windows Archive" id="20"><jreBundle jreBundleSource="none" /></windowsArchive>
                  </mediaSets>
                  <buildIds />
                </install4j>
                """);
        // Both properties are set before the IDE thread starts, so they are already in place when
        // it reads them.
        System.setProperty("install4j.baseDir", new File("target/install4j/bin").getAbsolutePath());
        System.setProperty("user.home", dir.toString());
        // A daemon thread does not keep the JVM alive, so the IDE still running does not stop the
        // test run from ending.
        Thread main = new Thread(() -> Install4JApplication.main(new String[] {project.toString()}));
        main.setDaemon(true);
        main.start();
        // The window shows first; its title names the project once the project is loaded.
        MainFrame frame = null;
        // Up to 600 polls of 100 ms, about 60 s. Each pass rescans all windows and keeps the last
        // showing MainFrame, and the loop ends only once its title contains "[small]".
        for (int i = 0; i < 600 && (frame == null || !frame.getTitle().contains("[small]")); i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof MainFrame mainFrame && mainFrame.isShowing()) {
                    frame = mainFrame;
                }
            }
        }
        assertNotNull(frame);
        String title = frame.getTitle();
        assertTrue(title.contains("[small]"), title);

        // Build > Build Project: the build thread runs the media compiler and reports in the build window.
        MainFrame shown = frame;
        // Swing actions must run on the event thread, so the action is queued with invokeLater
        // while this thread goes on polling for the dialog it opens.
        SwingUtilities.invokeLater(() -> shown.getAction(BuildAction.class)
                .actionPerformed(new ActionEvent(shown, ActionEvent.ACTION_PERFORMED, null)));
        // Without a key the build first shows the evaluation dialog; its Evaluate button goes on with the build.
        AbstractButton evaluate = null;
        // Up to 300 polls, about 30 s. Each pass walks every component of every window
        // breadth-first, since pop takes from the head and addAll appends at the tail. A button
        // matches only if it is showing, reads "Evaluate" and sits in an EvaluationDialog titled
        // "Evaluation Version".
        for (int i = 0; i < 300 && evaluate == null; i++) {
            Thread.sleep(100);
            Deque<Component> components = new ArrayDeque<>(List.of(Window.getWindows()));
            while (!components.isEmpty()) {
                Component component = components.pop();
                if (component instanceof AbstractButton button && button.isShowing() && "Evaluate".equals(button.getText())
                        && SwingUtilities.getWindowAncestor(button) instanceof EvaluationDialog dialog && dialog.getTitle().equals("Evaluation Version")) {
                    evaluate = button;
                }
                if (component instanceof Container container) {
                    components.addAll(List.of(container.getComponents()));
                }
            }
        }
        assertNotNull(evaluate, () -> "windows: " + List.of(Window.getWindows()));
        SwingUtilities.invokeLater(evaluate::doClick);
        // Single-element arrays let the lambdas run through invokeAndWait write results that this
        // thread then reads.
        boolean[] running = {false};
        boolean[] done = {false};
        // The wait has two phases: up to 30 s for the build thread to appear, then up to 120 s for
        // it to clear. If it never appears, the second loop does not run and done stays false, so
        // the assertion fails.
        for (int i = 0; i < 300 && !running[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> running[0] = shown.getBuildThread() != null);
        }
        for (int i = 0; i < 1200 && running[0] && !done[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> done[0] = shown.getBuildThread() == null);
        }
        assertTrue(running[0] && done[0], () -> "windows: " + List.of(Window.getWindows()));
        String[] log = {""};
        SwingUtilities.invokeAndWait(() -> {
            // Concatenates the text of every OutputPane under the build step view, in traversal
            // order.
            Deque<Component> components = new ArrayDeque<>(List.of(shown.getContentPanel().getView(BuildStep.class)));
            while (!components.isEmpty()) {
                Component component = components.pop();
                if (component instanceof OutputPane pane) {
                    try {
                        // The range from 0 to the document length covers the whole text.
                        log[0] += pane.getDocument().getText(0, pane.getDocument().getLength());
                    } catch (BadLocationException e) {
                        // The Runnable passed to invokeAndWait cannot throw checked exceptions, so
                        // the exception is rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
                if (component instanceof Container container) {
                    components.addAll(List.of(container.getComponents()));
                }
            }
        });
        assertTrue(log[0].contains("Build completed"), log[0]);
        assertTrue(Files.exists(dir.resolve("media/small_windows-x64_1_0.zip")), log[0]);

        // A project with files, a launcher, screens, actions and several media files saves and loads to the same model.
        Path launcherProject = dir.resolve("launcher.install4j");

        Files.writeString(launcherProject, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Small Demo" shortName="small" applicationId="1234-5678-9012-3456" version="1.0" />
                  <files>
                    <mountPoints>
                      <mountPoint id="10" />
                    </mountPoints>
                    <entries>
                      <dirEntry mountPoint="10" file="files" />
                    </entries>
                  </files>
                  <launchers>
                    <launcher name="Demo" id="30">
                      <executable name="demo" />
                      <java mainClass="demo.Main"><classPath><scanDirectory location="lib" /></classPath></java>
                    </launcher>
                  </launchers>
                  <installerGui />
                  <mediaSets>
                    <windowsArchive name="Windows Archive" id="20"><jreBundle jreBundleSource="none" /></windowsArchive>
                    <unixArchive name="Unix Archive" id="21"><jreBundle jreBundleSource="none" /></unixArchive>
                  </mediaSets>
                  <buildIds />
                </install4j>
                """);
        Path saved = dir.resolve("saved.install4j");
        // The first save becomes the reference text for the checks below.
        ProjectConfig.loadProject(launcherProject.toString()).save(saved.toFile());
        String first = Files.readString(saved);
        // The new project's installer and uninstaller get their default screens and actions.
        for (String part : List.of("Small Demo", "<styles", "mainClass=\"demo.Main\"", "<windowsArchive", "<unixArchive",
                "InstallationScreen", "InstallFilesAction", "UninstallFilesAction")) {
            // Each check is a plain substring test, and the message carries the whole saved file.
            assertTrue(first.contains(part), part + "\n" + first);
        }
        Path again = dir.resolve("again.install4j");
        // Loading the saved output and saving it again must reproduce the same text. Anything the
        // first load added, such as the default screens and actions, must therefore be written
        // once and not added again.
        ProjectConfig.loadProject(saved.toString()).save(again.toFile());
        assertEquals(first, Files.readString(again));
    }
}
