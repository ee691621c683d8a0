package com.melmedor;

import com.melmedor.wizard.WizardFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The exe maker's wizard, opened by ExeApp's main as the melmedor start script opens it.
 */
class ExeAppWizardTest {

    @TempDir
    Path dir;

    @Test
    void mainOpensTheWizard() throws Exception {
        Path installation = Files.createDirectories(dir.resolve("dist/melmedor"));
        for (String folder : List.of("bin", "config", "resource")) {
            Files.createDirectories(installation.resolve(folder));
        }
        Files.writeString(installation.resolve("config/config_template.xml"), "<config />");
        System.setProperty("install4j.baseDir", Files.createDirectories(dir.resolve("a/b")).toString());
        System.setProperty("user.home", dir.toString());
        Thread main = new Thread(() -> ExeApp.main(new String[0]));
        main.setDaemon(true);
        main.start();
        WizardFrame wizard = null;
        for (int i = 0; i < 600 && wizard == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof WizardFrame frame && frame.isShowing()) {
                    wizard = frame;
                }
            }
        }
        assertNotNull(wizard, () -> "windows: " + List.of(Window.getWindows()));
    }
}
