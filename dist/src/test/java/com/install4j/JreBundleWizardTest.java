/*
 * Starts the IDE on a minimal project, opens the JRE bundle wizard through the frame's action and
 * drives its pages on the event thread by button text and text fields. It points the selection at
 * the running JVM's java.home and the output at a temporary folder. After Finish it checks where
 * the bundle file lies and that the bundle cache finds it for the current platform. It then
 * reopens the wizard and expects the first step. await polls a probe on the event thread, while
 * find and showing search only showing components across all windows.
 */
package com.install4j;

import com.install4j.actions.CreateJreBundleAction;
import com.install4j.config.jre.JreBundleCache;
import com.install4j.jdk.JdkLayout;
import com.install4j.jre.wizard.JreSelectionScreen;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.ui.MainFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Project > Create a JRE Bundle: the wizard bundles the JDK the tests run on, page by page to Finish, into a
 * bundle the IDE offers; opened again, it starts at its first page.
 */
class JreBundleWizardTest {

    /**
     * A fresh directory, also used as user.home for the IDE.
     */
    @TempDir
    Path dir;

    @Test
    void wizardBundlesTheLocalJdk() throws Exception {
        Path project = Files.writeString(dir.resolve("small.install4j"), """
                <install4j transformSequenceNumber="12"><application name="Small Demo" shortName="small" applicationId="1234-5678-9012-3456" version="1.0" />
                  <files /><launchers /><installerGui /><mediaSets /><buildIds /></install4j>""");
        System.setProperty("install4j.baseDir", new File("target/install4j/bin").getAbsolutePath());
        System.setProperty("user.home", dir.toString());
        Thread main = new Thread(() -> Install4JApplication.main(new String[] {project.toString()}));
        main.setDaemon(true);
        main.start();
        // await returns null if nothing matches before its timeout.
        MainFrame frame = (MainFrame)await(() -> find(Window.class, w -> w instanceof MainFrame m && m.getTitle().contains("[small]")));
        // Kept as a Runnable so the same action can be queued again to reopen the wizard.
        Runnable open = () -> frame.getAction(CreateJreBundleAction.class).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null));
        SwingUtilities.invokeLater(open);
        JreBundleWizard wizard = (JreBundleWizard)await(() -> find(Window.class, w -> w instanceof JreBundleWizard));
        Path out = Files.createDirectories(dir.resolve("out"));
        // All steps run in one event-thread task, and doClick runs each button's listeners at
        // once, so every lookup sees the page left by the click before it. After "Custom output
        // directory:" is clicked, the first enabled text field gets the output path.
        SwingUtilities.invokeAndWait(() -> {
            click("Next");
            find(JTextField.class, f -> JreSelectionScreen.JAVA_HOME_NAME.equals(f.getName())).setText(System.getProperty("java.home"));
            click("Next");
            click("Custom output directory:");
            find(JTextField.class, JTextField::isEnabled).setText(out.toString());
            click("Next");
            click("Next");
        });
        // The Finish button is awaited before it is clicked.
        await(() -> find(AbstractButton.class, b -> "Finish".equals(b.getText())));
        SwingUtilities.invokeAndWait(() -> click("Finish"));
        // The bundle is named so that the Bundled JRE step of the media wizard offers it (its archive: CreateBundleTest).
        File bundle = new File(wizard.getOutputPath());
        assertTrue(bundle.isFile() && bundle.getParentFile().equals(out.toFile()), bundle.getPath());
        // The bundle name without ".tar.gz" is the cache key, so "x.tar.gz" is looked up as "x".
        assertEquals(JdkLayout.getPlatform(), JreBundleCache.getInstance().findBundle(bundle.getName().replace(".tar.gz", "")).getPlatform());
        SwingUtilities.invokeLater(open);
        await(() -> find(Window.class, w -> w instanceof JreBundleWizard));
        // The step is read from the wizard reference taken at the first opening.
        assertEquals("welcome", wizard.getCurrentStep());
    }

    /**
     * Up to 3000 polls of 100 ms, about 300 s. The probe runs on the event thread through
     * invokeAndWait, and the result is null if it never found anything.
     */
    private static <T> T await(Supplier<T> probe) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        for (int i = 0; i < 3000 && found.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> found.set(probe.get()));
        }
        return found.get();
    }

    private static void click(String text) {
        // If no showing button has this exact text, find returns null and the call throws a
        // NullPointerException.
        find(AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    /** The first showing component of the type in the showing windows that passes the test. */
    private static <T> T find(Class<T> type, Predicate<T> test) {
        // Windows are searched in getWindows order and each tree in pre-order, so the first match
        // wins.
        return Stream.of(Window.getWindows()).flatMap(JreBundleWizardTest::showing).filter(type::isInstance).map(type::cast).filter(test).findFirst().orElse(null);
    }

    /**
     * Yields the component before its descendants. A component that is not showing drops its whole
     * subtree.
     */
    private static Stream<Component> showing(Component component) {
        Stream<Component> children = component instanceof Container container ? Stream.of(container.getComponents()).flatMap(JreBundleWizardTest::showing) : Stream.empty();
        return component.isShowing() ? Stream.concat(Stream.of(component), children) : Stream.empty();
    }
}
