package com.install4j;

import com.install4j.config.ProjectConfig;
import com.install4j.ui.MainFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The IDE as its start script runs it, on a project file of the installation folder's format; and the
 * project it shows saved and loaded again.
 */
class IdeStartTest {

    @TempDir
    Path dir;

    @Test
    void mainWindowOpensOnTheProjectAndTheProjectSavesAndLoadsAgain() throws Exception {
        Path project = dir.resolve("small.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Small Demo" shortName="small" applicationId="1234-5678-9012-3456" version="1.0" />
                  <files />
                  <launchers />
                  <installerGui />
                  <mediaSets />
                  <buildIds />
                </install4j>
                """);
        System.setProperty("install4j.baseDir", new File("target/install4j/bin").getAbsolutePath());
        System.setProperty("user.home", dir.toString());
        Thread main = new Thread(() -> Install4JApplication.main(new String[] {project.toString()}));
        main.setDaemon(true);
        main.start();
        // The window shows first; its title names the project once the project is loaded.
        MainFrame frame = null;
        for (int i = 0; i < 600 && (frame == null || !((Frame)frame).getTitle().contains("[small]")); i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof MainFrame mainFrame && mainFrame.isShowing()) {
                    frame = mainFrame;
                }
            }
        }
        assertNotNull(frame);
        String title = ((Frame)frame).getTitle();
        assertTrue(title.contains("[small]"), title);

        Path saved = dir.resolve("saved.install4j");
        ProjectConfig.loadProject(project.toString()).save(saved.toFile());
        String first = Files.readString(saved);
        assertTrue(first.contains("Small Demo") && first.contains("<styles"), first);
        Path again = dir.resolve("again.install4j");
        ProjectConfig.loadProject(saved.toString()).save(again.toFile());
        assertEquals(first, Files.readString(again));
    }
}
