/*
 * Checks the licence pane wrapper against a settings file written into a temporary folder. The
 * test points the user.home and install4j.userConfigDir properties at that folder, builds the
 * wrapper on the event thread and reads the pane's text fields. It then runs validate on the event
 * thread while the test thread closes every dialog that shows, and finally checks that validation
 * failed and that the settings file was written back.
 */
package com.install4j.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence pane as an installer screen uses it: it shows the name and company stored in the
 * installer builder's settings, and its validation (the screen's Next button) refuses an empty key,
 * with a warning, and saves the settings.
 */
class LicenseInfoPaneWrapperTest {

    @TempDir
    Path dir;

    @Test
    void showsTheBuildersLicenceAndRefusesAnEmptyKey() throws Exception {
        // The key attribute is left empty, so validation must refuse it; the name and company must
        // show up in the pane's fields.
        Path settings = Files.createDirectories(dir.resolve("install4j/v12")).resolve("config.xml");
        Files.writeString(settings, "<install4JCommon><license key=\"\" name=\"Jane Doe\" company=\"Acme Tools\" /></install4JCommon>");
        // Both properties are set before the wrapper exists, so the settings it shows come from
        // the temporary folder. They stay set for the rest of the JVM.
        System.setProperty("install4j.userConfigDir", dir.toString());
        System.setProperty("user.home", dir.toString());
        // A one-element array lets the event-thread lambda hand the wrapper back, since a lambda
        // can only capture effectively final locals.
        LicenseInfoPaneWrapper[] wrapper = {null};
        SwingUtilities.invokeAndWait(() -> wrapper[0] = new LicenseInfoPaneWrapper(new File("../dist/src/bin")));
        // The text fields in component order, expected as name, company, then the empty key.
        List<String> fields = List.of(wrapper[0].getLicenseInfoPane().getComponents()).stream()
                .filter(JTextField.class::isInstance).map(field -> ((JTextField)field).getText()).toList();
        assertEquals(List.of("Jane Doe", "Acme Tools", ""), fields);

        CompletableFuture<Boolean> valid = new CompletableFuture<>();
        // invokeLater rather than invokeAndWait: validate shows a modal warning, and the test
        // thread must stay free to close it.
        SwingUtilities.invokeLater(() -> valid.complete(wrapper[0].validate()));
        // Polls at most 100 times at 100 ms, about ten seconds. Each pass disposes every showing
        // JDialog, which ends the modal wait so validate can return.
        for (int i = 0; i < 100 && !valid.isDone(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> List.of(Window.getWindows()).stream()
                    .filter(window -> window instanceof JDialog && window.isShowing()).forEach(Window::dispose));
        }
        // If validate never finished, get throws a TimeoutException after one second instead of
        // returning.
        assertFalse(valid.get(1, TimeUnit.SECONDS));
        String saved = Files.readString(settings);
        assertTrue(saved.contains("name=\"Jane Doe\"") && saved.contains("<editorSettings"), saved);
    }
}
