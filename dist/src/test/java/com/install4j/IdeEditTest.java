package com.install4j;

import com.install4j.actions.SaveProjectAction;
import com.install4j.actions.ShowApiDocumentationAction;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.extensions.json.ModifyJsonPathAction;
import com.install4j.runtime.beans.screens.InstallationTypeScreen;
import com.install4j.searchsequence.ApplicationInfoStep;
import com.install4j.ui.MainFrame;
import com.install4j.ui.config.panels.CustomCodePanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The IDE on a project: a value typed into the Application Info page is kept when Exit is cancelled, is
 * saved through Save Project and read back from the file. A screen added in Screens & Actions before
 * the page is left and an action added to it before Save are in the saved file.
 */
class IdeEditTest {

    @TempDir
    Path dir;

    @Test
    void anEditInAPageSavesThroughTheSaveAction() throws Exception {
        Path project = dir.resolve("small.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Small Demo" shortName="small" applicationId="1234-5678-9012-3456" version="1.0" javaMinVersion="17" mediaDir="media" />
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
        MainFrame shown = frame;
        // Help > Show API documentation opens an absolute URL (without a browser here, that is reported).
        SwingUtilities.invokeAndWait(() -> new ShowApiDocumentationAction().actionPerformed(null));

        // General Settings > Application Info: the version typed in, then Project > Save Project.
        JMenuItem[] save = {null};
        JMenuItem[] exit = {null};
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ApplicationInfoStep.class);
            JTextField version = null;
            Deque<Component> components = new ArrayDeque<>(List.of(shown.getContentPane(), shown.getJMenuBar()));
            while (!components.isEmpty()) {
                Component component = components.pop();
                if (component instanceof JTextField field && ApplicationInfoStep.VERSION_FIELD.equals(field.getName()) && field.isShowing()) {
                    version = field;
                }
                if (component instanceof JMenuItem item && item.getAction() instanceof SaveProjectAction) {
                    save[0] = item;
                }
                if (component instanceof JMenuItem item && "Exit install4j".equals(item.getText())) {
                    exit[0] = item;
                }
                if (component instanceof JMenu menu) {
                    components.add(menu.getPopupMenu());
                }
                if (component instanceof Container container) {
                    components.addAll(List.of(container.getComponents()));
                }
            }
            assertNotNull(version);
            assertNotNull(shown.getModule(CustomCodePanel.class));
            version.selectAll();
            version.replaceSelection("2.5");
        });
        // Project > Exit with the edit unsaved asks as closing the window does; Cancel keeps the window.
        SwingUtilities.invokeLater(exit[0]::doClick);
        JButton cancel = null;
        for (int i = 0; i < 100 && cancel == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                Deque<Component> components = new ArrayDeque<>(window instanceof Dialog && window.isShowing() ? List.of(window) : List.of());
                while (!components.isEmpty()) {
                    Component component = components.pop();
                    if (component instanceof JButton button && "Cancel".equals(button.getText())) {
                        cancel = button;
                    }
                    if (component instanceof Container container) {
                        components.addAll(List.of(container.getComponents()));
                    }
                }
            }
        }
        assertNotNull(cancel, "no confirmation");
        SwingUtilities.invokeAndWait(cancel::doClick);
        assertTrue(shown.isShowing() && shown.isModified());
        assertTrue(save[0].isEnabled());
        SwingUtilities.invokeLater(save[0]::doClick);
        for (int i = 0; i < 300 && shown.isModified(); i++) {
            Thread.sleep(100);
        }
        assertFalse(shown.isModified());
        ProjectConfig saved = ProjectConfig.loadProject(project.toString());
        assertEquals("2.5", saved.getApplicationSettings().getVersion(false));
        assertEquals("Small Demo", saved.getApplicationSettings().getFullName(false));
    }

    @Test
    void aScreenAndAnActionAddedInThePageAreSaved() throws Exception {
        Path project = dir.resolve("screens.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Screens" shortName="screens" applicationId="1234-5678-9012-3457" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <files />
                  <launchers />
                  <installerGui />
                  <mediaSets />
                  <buildIds />
                </install4j>
                """);
        // The other test of this class may have started the IDE in this VM already.
        if (Install4JApplication.getInstance() == null) {
            System.setProperty("install4j.baseDir", new File("target/install4j/bin").getAbsolutePath());
            System.setProperty("user.home", dir.toString());
            Thread main = new Thread(() -> Install4JApplication.main(new String[] {project.toString()}));
            main.setDaemon(true);
            main.start();
        } else {
            SwingUtilities.invokeLater(() -> Install4JApplication.getInstance().openFile(project.toString()));
        }
        MainFrame frame = null;
        for (int i = 0; i < 600 && frame == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof MainFrame mainFrame && mainFrame.isShowing() && mainFrame.getTitle().contains("[screens]")) {
                    frame = mainFrame;
                }
            }
        }
        assertNotNull(frame);
        MainFrame shown = frame;
        PropertyRow[] screenRow = {null};
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            ScreensAndActionsStep page = shown.getModule(ScreensAndActionsStep.class);
            screenRow[0] = page.getModel().addBean(InstallationTypeScreen.class, page.getModel().findRowOf(page.getApplication()), false);
            shown.getContentPanel().getViewContainer().select(ApplicationInfoStep.class);
        });
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            shown.getModule(ScreensAndActionsStep.class).getModel().addBean(ModifyJsonPathAction.class, screenRow[0], false);
        });
        SwingUtilities.invokeLater(() -> shown.saveProject(true, true));
        for (int i = 0; i < 300 && shown.isModified(); i++) {
            Thread.sleep(100);
        }
        assertFalse(shown.isModified());
        ProjectConfig saved = ProjectConfig.loadProject(project.toString());
        BeanScreenConfig screen = (BeanScreenConfig) saved.getServiceSettings().findApplicationByType(BeanMode.INSTALL).getChildConfigs().stream()
                .filter(config -> config.getBeanClassName().equals(InstallationTypeScreen.class.getName())).findFirst().orElseThrow();
        assertEquals(List.of(ModifyJsonPathAction.class.getName()), screen.getActions().stream().map(BeanConfig::getBeanClassName).toList());
    }
}
