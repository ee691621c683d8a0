/*
 * Starts ExeApp's main on a daemon thread with a prepared installation tree and config file, finds
 * the wizard window by polling, and then drives its pages on the event dispatch thread. Buttons
 * that open modal dialogs are clicked with invokeLater, and closeDialog waits for each dialog and
 * disposes it. Along the way the test checks the internal-name check on Version info, the class
 * path count, that Cancel keeps typed input, and that Save writes edits and clears the unsaved
 * state.
 */
package com.melmedor;

import com.melmedor.d.c.versions.ClassPathEditor;
import com.melmedor.ui.config.FinishPage;
import com.melmedor.ui.config.JavaInvocationConfigPanel;
import com.melmedor.ui.config.VersionInfoPage;
import com.melmedor.wizard.WizardFrame;
import com.melmedor.wizard.steps.MessagesPage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The exe maker's wizard, opened by ExeApp's main as the melmedor start script opens it, on a
 * config with version info and a class path.
 */
class ExeAppWizardTest {

    @TempDir
    Path dir;

    @Test
    void mainOpensTheWizardAndAnEditIsSaved() throws Exception {
        Path installation = Files.createDirectories(dir.resolve("dist/melmedor"));
        for (String folder : List.of("bin", "config", "resource")) {
            Files.createDirectories(installation.resolve(folder));
        }
        Files.writeString(installation.resolve("config/config_template.xml"), "<config />");
        Path config = dir.resolve("hello.exe4j");
        Files.writeString(config, """
                <?xml version="1.0" encoding="UTF-8"?>
                <melmedor>
                  <settings><messageSet><message id="JRE_NOT_FOUND" text="No Java" /></messageSet></settings>
                  <executable name="hello" type="CONSOLE" />
                  <versionInfo include="true" fileVersion="1.0" fileDescription="Hello" legalCopyright="me" />
                  <java mainClass="com.example.Hello">
                    <classPath><archive location="lib/a.jar" /><archive location="lib/b.jar" /><archive location="lib/c.jar" /></classPath>
                  </java>
                </melmedor>
                """);
        // main runs in this VM, so its settings are passed as system properties, and user.home
        // points into the temporary directory.
        System.setProperty("install4j.baseDir", Files.createDirectories(dir.resolve("a/b")).toString());
        System.setProperty("user.home", dir.toString());
        Thread main = new Thread(() -> ExeApp.main(new String[] {config.toString()}));
        // The thread is a daemon, so a main that keeps running does not keep the VM alive after
        // the test.
        main.setDaemon(true);
        main.start();
        WizardFrame wizard = null;
        // Polls every 100 ms for up to 600 rounds, which is 60 seconds, for a showing WizardFrame.
        for (int i = 0; i < 600 && wizard == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof WizardFrame frame && frame.isShowing()) {
                    wizard = frame;
                }
            }
        }
        assertNotNull(wizard, () -> "windows: " + List.of(Window.getWindows()));
        WizardFrame frame = wizard;

        // Leaving "Version info" with the internal name empty shows the message once and keeps the page.
        SwingUtilities.invokeAndWait(() -> frame.showStep(WizardFrame.VERSION_INFO_ID));
        VersionInfoPage versionInfo = find(frame, VersionInfoPage.class).get(0);
        // invokeLater is used rather than invokeAndWait because the click opens a modal dialog,
        // and the event thread's call returns only after closeDialog has disposed it.
        SwingUtilities.invokeLater(() -> button(versionInfo, "Next").doClick());
        closeDialog();
        // Half a second leaves time for a second message to appear, and none may be showing.
        Thread.sleep(500);
        assertNull(showingDialog());
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(versionInfo.isShowing());
            // The page's second text field gets the name that the saved file must later hold as
            // internalName.
            find(versionInfo, JTextField.class).get(1).setText("hello");
            frame.showStep(WizardFrame.JAVA_ID);
        });
        // The expected count is three, one for each archive in the config's class path.
        assertEquals(3, find(frame, ClassPathEditor.class).get(0).getElementCount());
        // Input typed on a step is stored before Cancel's prompts (answered No), as on leaving the step.
        JavaInvocationConfigPanel java = find(frame, JavaInvocationConfigPanel.class).get(0);
        SwingUtilities.invokeAndWait(() -> find(java, JTextField.class).stream().filter(f -> f.getText().equals("com.example.Hello")).findFirst().orElseThrow().setText("com.example.Main"));
        SwingUtilities.invokeLater(() -> button(java, "Cancel").doClick());
        closeDialog();
        assertEquals("com.example.Main", frame.getConfig().getJreSettings().getMainClass(false));

        // The edit enables Save on the finish page, and Save writes it.
        SwingUtilities.invokeAndWait(() -> frame.showStep(WizardFrame.FINISHED_ID));
        AbstractButton save = button(find(frame, FinishPage.class).get(0), "Save");
        assertTrue(frame.hasUnsavedChanges() && save.isEnabled());
        SwingUtilities.invokeLater(save::doClick);
        closeDialog();
        String saved = Files.readString(config);
        assertTrue(saved.contains("internalName=\"hello\"") && saved.contains("lib/c.jar"), saved);
        assertFalse(frame.hasUnsavedChanges());

        // A Messages edit marks only the wizard modified; Save writes it too.
        SwingUtilities.invokeAndWait(() -> {
            frame.showStep(WizardFrame.MESSAGES_ID);
            // This edits row 0, column 1 of the messages table; the config defines a single
            // message.
            find(find(frame, MessagesPage.class).get(0), JTable.class).get(0).setValueAt("Install Java", 0, 1);
            frame.showStep(WizardFrame.FINISHED_ID);
        });
        assertTrue(save.isEnabled());
        SwingUtilities.invokeLater(save::doClick);
        closeDialog();
        assertTrue(Files.readString(config).contains("Install Java"));
    }

    private static JDialog showingDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog dialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static void closeDialog() throws Exception {
        // Waits up to 100 rounds of 100 ms, which is 10 seconds, for any showing dialog, and fails
        // if none appears.
        JDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            dialog = showingDialog();
        }
        assertNotNull(dialog, "no dialog shown");
        // Disposing on the event thread ends the modal call that the earlier click started.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    private static AbstractButton button(Container container, String text) {
        // Returns the first button whose text equals the given text exactly, and throws when none
        // matches.
        return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Searches depth-first over all descendants of the container, but not the container itself, in
     * component order; indexes such as get(1) rely on that order.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container child) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
