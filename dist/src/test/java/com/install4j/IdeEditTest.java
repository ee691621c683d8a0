package com.install4j;

import com.install4j.actions.BuildAction;
import com.install4j.actions.SaveProjectAction;
import com.install4j.actions.ShowApiDocumentationAction;
import com.install4j.actions.TestInstallerAction;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.search.BeanSearchDialog;
import com.install4j.concepts.AutoInitPage;
import com.install4j.concepts.LaunchersStep;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ElevationMode;
import com.install4j.config.files.MountPoint;
import com.install4j.distribution.entry.editor.FileListPanel;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.extensions.json.ModifyJsonPathAction;
import com.install4j.gui.concepts.beans.widgetstyle.WidgetStyleStep;
import com.install4j.gui.concepts.launchers.LauncherWizard;
import com.install4j.gui.i18n.I18nKeyUtils;
import com.install4j.propertyeditor.AbstractDialogCellEditor;
import com.install4j.propertyeditor.OverridablePropertyTable;
import com.install4j.runtime.beans.screens.InstallationScreen;
import com.install4j.runtime.beans.screens.InstallationTypeScreen;
import com.install4j.screenstyle.ScreenStyleStep;
import com.install4j.searchsequence.ApplicationInfoStep;
import com.install4j.searchsequence.SearchSequenceStep;
import com.install4j.ui.MainFrame;
import com.install4j.ui.config.panels.CustomCodePanel;
import com.install4j.ui.config.panels.LookAndFeelPanel;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.ui.views.dialog.laf.LookAndFeelSettingsPanel;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.output.OutputPane;
import com.welneria.codeeditor.actions.KeymapManager;
import com.jidesoft.editor.action.InputHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The IDE on a project: a value typed into the Application Info page is kept when Exit is cancelled; it,
 * two files added through the files dialog and a launcher made with the launcher wizard's buttons are saved
 * through Save Project and read back from the file. A screen added in Screens & Actions before the page is
 * left and an action added to it before Save are in the saved file. A path typed into an ExternalFile
 * property of the property table (the macOS entitlements file) is saved, and an action elevation type
 * chosen there is shown as chosen. The screen and action added in the
 * page get ids not used elsewhere in the saved project. A screen copied and pasted
 * while a screen is selected is saved in that screen's application, with ids of its own. Test Installer
 * after a Build starts the installer of the test build and shows what it prints in the build output. An
 * existing launcher opened first in the launcher wizard shows its type on the type step. A value typed
 * through the old one is saved as typed, and undo and redo give the values before and after. A folder below
 * an extra root of the distribution tree keeps its id through a save. Creating an i18n key leaves a custom
 * localization file that cannot be read as it was. A disabled Look & Feel panel keeps its theme boxes disabled.
 * A search in element names alone does not list a screen whose comment, not its name, matches. The script
 * editor's Rescan custom code command has a key map entry of its name.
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
        MainFrame shown = open(project, "small");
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
            for (Class<? extends AutoInitPage> page : List.of(SearchSequenceStep.class, ScreenStyleStep.class, WidgetStyleStep.class, LookAndFeelPanel.class)) {
                assertNotNull(shown.getModule(page), page.getName());
            }
            version.selectAll();
            version.replaceSelection("2.5");
        });
        // Project > Exit with the edit unsaved asks as closing the window does; Cancel keeps the window.
        SwingUtilities.invokeLater(exit[0]::doClick);
        click("Cancel");
        assertTrue(shown.isShowing() && shown.isModified());

        // Files > Define Distribution Tree > Add Files: two files through the dialog's pages.
        File a = Files.writeString(dir.resolve("a.txt"), "a").toFile(), b = Files.writeString(dir.resolve("b.txt"), "b").toFile();
        SwingUtilities.invokeLater(() -> {
            shown.getContentPanel().getViewContainer().select(DistributionTreeStep.class);
            shown.getModule(DistributionTreeStep.class).getTree().getAddFilesAction().actionPerformed(null);
        });
        click("Next >");
        SwingUtilities.invokeAndWait(() -> showing(FileListPanel.class, panel -> true).getFirst().setElements(List.of(a, b)));
        click("Finish");
        click("OK");

        // Launchers > New Launcher: Next on "Executable info" without a name says so and stays there.
        SwingUtilities.invokeAndWait(() -> shown.getContentPanel().getViewContainer().select(LaunchersStep.class));
        click("newItem");
        click("Generated launcher");
        click("Next");
        click("Next");
        click("OK");
        setEmptyField("Executable name:", "demo");
        for (int i = 0; i < 30 && showing(AbstractButton.class, button -> "OK".equals(button.getText())).isEmpty(); i++) {
            setEmptyField("Main class:", "demo.Main");
            click("Next");
        }
        click("OK");

        assertTrue(save[0].isEnabled());
        save(shown, save[0]::doClick);
        ProjectConfig saved = ProjectConfig.loadProject(project.toString());
        assertEquals("2.5", saved.getApplicationSettings().getVersion(false));
        assertEquals("Small Demo", saved.getApplicationSettings().getFullName(false));
        assertEquals(List.of("a.txt", "b.txt"), saved.getFileSettings().getEntries(false).stream().map(entry -> new File(entry.getFile(false)).getName()).toList());
        assertEquals(List.of("demo"), saved.getLauncherSettings().getItems().stream().map(LauncherConfig::getName).toList());
    }

    /**
     * Opens the project in the IDE, started in this VM by the first test that needs it, and returns its
     * window once it shows the project.
     */
    private MainFrame open(Path project, String name) throws Exception {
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
                if (window instanceof MainFrame mainFrame && mainFrame.isShowing() && mainFrame.getTitle().contains("[" + name + "]")) {
                    frame = mainFrame;
                }
            }
        }
        assertNotNull(frame);
        return frame;
    }

    /** Saves through the given action on the event thread and waits until the project is no longer modified. */
    private static void save(MainFrame frame, Runnable saveAction) throws Exception {
        SwingUtilities.invokeLater(saveAction);
        for (int i = 0; i < 300 && frame.isModified(); i++) {
            Thread.sleep(100);
        }
        assertFalse(frame.isModified());
    }

    private static void assertDistinctIds(Path project) throws Exception {
        List<String> ids = Pattern.compile(" id=\"(\\d+)\"").matcher(Files.readString(project)).results().map(result -> result.group(1)).toList();
        assertEquals(ids.size(), new HashSet<>(ids).size(), ids.toString());
    }

    /** Clicks the showing button with the text (or component name) once it is enabled, and lets the click run. */
    private static int rowOf(OverridablePropertyTable table, String displayName) {
        int row = 0;
        while (!displayName.equals(table.getPropertyAt(row).getDisplayName())) {
            row++;
        }
        return row;
    }

    private static void click(String text) throws Exception {
        List<AbstractButton> buttons = List.of();
        for (int i = 0; i < 100 && buttons.isEmpty(); i++) {
            Thread.sleep(100);
            buttons = showing(AbstractButton.class, button -> button.isEnabled() && (text.equals(button.getText()) || text.equals(button.getName())));
        }
        assertFalse(buttons.isEmpty(), text);
        SwingUtilities.invokeLater(buttons.getFirst()::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** On the launcher wizard's page with the label, fills the text field after it. */
    private static void setEmptyField(String label, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JLabel shown : showing(JLabel.class, shown -> label.equals(shown.getText()) && SwingUtilities.getWindowAncestor(shown) instanceof LauncherWizard)) {
                List<Component> siblings = List.of(shown.getParent().getComponents());
                showing(JTextField.class, field -> true, siblings.get(siblings.indexOf(shown) + 1)).getFirst().setText(text);
            }
        });
    }

    private static <T extends Component> List<T> showing(Class<T> type, Predicate<T> filter, Component... roots) {
        List<T> found = new ArrayList<>();
        Deque<Component> components = new ArrayDeque<>(List.of(roots.length == 0 ? Window.getWindows() : roots));
        while (!components.isEmpty()) {
            Component component = components.pop();
            if (type.isInstance(component) && component.isShowing() && filter.test(type.cast(component))) {
                found.add(type.cast(component));
            }
            if (component instanceof Container container) {
                components.addAll(List.of(container.getComponents()));
            }
        }
        return found;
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
        MainFrame shown = open(project, "screens");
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
        save(shown, () -> shown.saveProject(true, true));
        ProjectConfig saved = ProjectConfig.loadProject(project.toString());
        BeanScreenConfig screen = (BeanScreenConfig) saved.getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getChildConfigs().stream()
                .filter(config -> config.getBeanClassName().equals(InstallationTypeScreen.class.getName())).findFirst().orElseThrow();
        assertEquals(List.of(ModifyJsonPathAction.class.getName()), screen.getActions().stream().map(BeanConfig::getBeanClassName).toList());
        // The project's default screens, actions and styles get their ids while the file is read.
        assertDistinctIds(project);
    }

    @Test
    void aPathTypedIntoAnExternalFilePropertyIsSaved() throws Exception {
        Path project = dir.resolve("external.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="External" shortName="external" applicationId="1234-5678-9012-3458" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <files />
                  <launchers />
                  <installerGui />
                  <mediaSets />
                  <buildIds />
                </install4j>
                """);
        MainFrame shown = open(project, "external");
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            ScreensAndActionsStep page = shown.getModule(ScreensAndActionsStep.class);
            page.select(page.getApplication());
        });
        SwingUtilities.invokeAndWait(() -> {
            OverridablePropertyTable table = shown.getModule(ScreensAndActionsStep.class).getApplicationPanel().getPropertyTable();
            int row = rowOf(table, "macOS entitlements file");
            assertTrue(table.editCellAt(row, 1));
            showing(JTextField.class, field -> true, table.getEditorComponent()).getFirst().setText("app.entitlements");
            assertTrue(table.getCellEditor().stopCellEditing());
        });
        save(shown, () -> shown.saveProject(true, true));
        assertEquals("app.entitlements", ProjectConfig.loadProject(project.toString()).getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getMacEntitlementsFile(false));
    }

    @Test
    void anElevationTypeChosenInThePropertyTableIsShown() throws Exception {
        Path project = dir.resolve("elevation.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Elevation" shortName="elevation" applicationId="1234-5678-9012-3465" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "elevation");
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            ScreensAndActionsStep page = shown.getModule(ScreensAndActionsStep.class);
            page.select(page.getApplication());
        });
        SwingUtilities.invokeAndWait(() -> {
            OverridablePropertyTable table = shown.getModule(ScreensAndActionsStep.class).getApplicationPanel().getPropertyTable();
            int row = rowOf(table, "Action elevation type");
            table.getPropertyAt(row).setValue(ElevationMode.ELEVATE);
            assertEquals(ElevationMode.ELEVATE, table.getPropertyAt(row).getValue());
        });
    }

    @Test
    void aSearchInElementNamesDoesNotListACommentMatch() throws Exception {
        Path project = dir.resolve("search.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Search" shortName="search" applicationId="1234-5678-9012-3467" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "search");
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            BeanConfig screen = shown.getModule(ScreensAndActionsStep.class).getApplication().getChildConfigs().getFirst();
            screen.setName("Lion");
            screen.setCommentSet(true);
            screen.setComment("zebra");
        });
        // Search Names, Comments and Properties with only "Element names" ticked under "Search in".
        SwingUtilities.invokeLater(() -> shown.getModule(ScreensAndActionsStep.class).getModel().showReplaceDialog());
        click("Element names, Comments, Properties");
        click("Comments");
        click("Element names, Properties");
        click("Properties");
        JTextField pattern = showing(JTextField.class, field -> BeanSearchDialog.PATTERN_FIELD.equals(field.getName())).getFirst();
        AbstractButton ok = showing(AbstractButton.class, button -> "ok".equals(button.getName()), SwingUtilities.getWindowAncestor(pattern)).getFirst();
        SwingUtilities.invokeAndWait(() -> pattern.setText("Lion"));
        for (int i = 0; i < 50 && !ok.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ok.isEnabled());
        // The name is found; the comment is not, so OK (which needs a match) turns off again.
        SwingUtilities.invokeAndWait(() -> pattern.setText("zebra"));
        for (int i = 0; i < 50 && ok.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertFalse(ok.isEnabled());
        click("cancel");
    }

    @Test
    void theScriptEditorsRescanCommandHasItsKeyMapEntry() throws Exception {
        Path project = dir.resolve("rescan.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Rescan" shortName="rescan" applicationId="1234-5678-9012-3468" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "rescan");
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            ScreensAndActionsStep page = shown.getModule(ScreensAndActionsStep.class);
            page.getModel().selectElement(page.getApplication().getChildConfigs().getFirst());
        });
        // The "..." of the screen's pre-activation script opens the script editor (after the first keymap choice).
        SwingUtilities.invokeAndWait(() -> {
            OverridablePropertyTable table = shown.getModule(ScreensAndActionsStep.class).getScreenPanel().getPropertyTable();
            int row = rowOf(table, "Pre-activation script");
            assertTrue(table.editCellAt(row, 1));
            ((AbstractDialogCellEditor<?>) table.getCellEditor()).startEditing();
        });
        for (int i = 0; i < 100 && showing(JMenu.class, menu -> "Code menu".equals(menu.getText())).isEmpty(); i++) {
            Thread.sleep(100);
            for (Dialog keymap : showing(Dialog.class, dialog -> "Select keymap".equals(dialog.getTitle()))) {
                SwingUtilities.invokeLater(showing(AbstractButton.class, button -> "ok".equals(button.getName()), keymap).getFirst()::doClick);
            }
        }
        // Code menu > Rescan custom code is listed in the key map under its own name, and that entry runs a command.
        SwingUtilities.invokeAndWait(() -> {
            JMenu code = showing(JMenu.class, menu -> "Code menu".equals(menu.getText())).getFirst();
            String rescan = List.of(code.getMenuComponents()).stream().filter(item -> item instanceof JMenuItem menuItem && menuItem.getText().startsWith("Rescan"))
                    .map(item -> ((JMenuItem) item).getText()).findFirst().orElseThrow();
            assertTrue(KeymapManager.getInstance().getSchemaManager().getActiveShortcutSchema().getShortcutKeys().contains(rescan), rescan);
            assertNotNull(InputHandler.getAction(rescan), rescan);
        });
        click("cancel");
    }

    @Test
    void aScreenPastedBelowASelectedScreenIsSavedWithNewIds() throws Exception {
        Path project = dir.resolve("paste.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Paste" shortName="paste" applicationId="1234-5678-9012-3460" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "paste");
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ScreensAndActionsStep.class);
            ScreensAndActionsStep page = shown.getModule(ScreensAndActionsStep.class);
            page.getModel().selectElement(page.getApplication().getChildConfigs().getLast());
        });
        // Ctrl+C and Ctrl+V in the page's table.
        for (int key : new int[] {KeyEvent.VK_C, KeyEvent.VK_V}) {
            SwingUtilities.invokeAndWait(() -> {
                JComponent table = shown.getModule(ScreensAndActionsStep.class).getModel().getTable();
                table.getActionMap().get(table.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(key, GuiConstants.MENU_SHORTCUT_MASK)))
                        .actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
            });
        }
        save(shown, () -> shown.saveProject(true, true));
        assertEquals(List.of(InstallationScreen.class.getName(), InstallationScreen.class.getName()), ProjectConfig.loadProject(project.toString()).getInstallerGuiConfig()
                .findApplicationByType(BeanMode.INSTALL).getChildConfigs().stream().map(BeanConfig::getBeanClassName).toList());
        assertDistinctIds(project);
    }

    @Test
    void testInstallerAfterABuildStartsTheTestInstaller() throws Exception {
        Path project = dir.resolve("kiwi.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Kiwi" shortName="kiwi" applicationId="1234-5678-9012-3461" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                  <mediaSets><unixInstaller name="Kiwi Sh" id="20" mediaFileName="kiwi"><jreBundle jreBundleSource="none" /></unixInstaller></mediaSets>
                </install4j>
                """);
        MainFrame shown = open(project, "kiwi");
        // Without a key each build first shows the evaluation dialog; Evaluate goes on with the build.
        for (Class<? extends ToolBarAction> action : List.of(BuildAction.class, TestInstallerAction.class)) {
            SwingUtilities.invokeLater(() -> shown.getAction(action).actionPerformed(null));
            click("Evaluate");
            for (int i = 0; i < 100 && shown.getBuildThread() == null; i++) {
                Thread.sleep(100);
            }
            for (int i = 0; i < 600 && shown.getBuildThread() != null; i++) {
                Thread.sleep(100);
            }
        }
        // The shell script prints its first line before it looks for a Java runtime.
        OutputPane pane = showing(OutputPane.class, shownPane -> true).getFirst();
        String output = "";
        for (int i = 0; i < 300 && !output.contains("Starting Installer ..."); i++) {
            Thread.sleep(100);
            output = pane.getDocument().getText(0, pane.getDocument().getLength());
        }
        assertTrue(output.contains("Starting the test installer " + dir.resolve("media/kiwi.sh")) && output.contains("Starting Installer ..."), output);
    }

    @Test
    void anExistingLauncherOpenedFirstShowsItsTypeOnTheTypeStep() throws Exception {
        Path project = dir.resolve("type.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Type" shortName="type" applicationId="1234-5678-9012-3462" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <launchers>
                    <launcher name="Demo" id="30">
                      <executable name="demo" />
                      <java mainClass="demo.Main" />
                    </launcher>
                  </launchers>
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "type");
        // Launchers > Edit Launcher, the first wizard of this window: it opens on "Executable info"; Back shows "Select type".
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(LaunchersStep.class);
            showing(LaunchersStep.class, step -> true, shown).getFirst().selectIndex(0);
        });
        click(ItemListPanel.EDIT_ITEM);
        click("Back");
        SwingUtilities.invokeAndWait(() -> assertTrue(showing(JRadioButton.class, radio -> "Generated launcher".equals(radio.getText())).getFirst().isSelected()));
        click("Cancel");
    }

    @Test
    void aValueTypedThroughTheOldOneIsSavedAsTyped() throws Exception {
        Path project = dir.resolve("typed.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Typed" shortName="typed" applicationId="1234-5678-9012-3463" version="1.0" publisher="Quill Co" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "typed");
        JTextField[] publisher = {null};
        SwingUtilities.invokeAndWait(() -> {
            shown.getContentPanel().getViewContainer().select(ApplicationInfoStep.class);
            publisher[0] = showing(JTextField.class, field -> ApplicationInfoStep.PUBLISHER_FIELD.equals(field.getName())).getFirst();
            publisher[0].selectAll();
        });
        // Typed a key at a time over the selected "Quill Co": the text passes through the old value; "o " in
        // one event, as when the keys come faster than the event thread.
        for (String keys : List.of("Q", "u", "i", "l", "l", " ", "C", "o ", "T", "w", "o")) {
            SwingUtilities.invokeAndWait(() -> publisher[0].replaceSelection(keys));
        }
        SwingUtilities.invokeAndWait(() -> shown.getUndoManager().undo());
        SwingUtilities.invokeAndWait(() -> assertEquals("Quill Co", publisher[0].getText()));
        SwingUtilities.invokeAndWait(() -> shown.getUndoManager().redo());
        save(shown, () -> shown.saveProject(true, true));
        assertEquals("Quill Co Two", ProjectConfig.loadProject(project.toString()).getApplicationSettings().getPublisher(false));
    }

    @Test
    void aFolderBelowAnExtraRootKeepsItsIdWhenSaved() throws Exception {
        Path project = dir.resolve("mount.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Mount" shortName="mount" applicationId="1234-5678-9012-3464" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <files>
                    <roots>
                      <root id="7" name="/opt/extra" location="/opt/extra" />
                    </roots>
                    <mountPoints>
                      <mountPoint id="12" parent="7" location="lib" />
                    </mountPoints>
                  </files>
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "mount");
        SwingUtilities.invokeAndWait(() -> shown.getContentPanel().getViewContainer().select(DistributionTreeStep.class));
        SwingUtilities.invokeAndWait(() -> assertTrue(shown.saveProject(false, false)));
        // The folder "lib" below the root is written back with the id it was read with.
        assertEquals(List.of("12"), ProjectConfig.loadProject(project.toString()).getFileSettings().getMountPoints().stream().map(MountPoint::getId).toList());
    }

    @Test
    void aCustomLocalizationFileThatCannotBeReadKeepsItsMessages() throws Exception {
        Path project = dir.resolve("i18n.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="I18n" shortName="i18n" applicationId="1234-5678-9012-3465" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        // A custom file in ISO-8859-1, as properties files often are: its byte 0xe9 is not UTF-8.
        Path messages = dir.resolve("custom_en.properties");
        byte[] written = {'g', 'r', 'e', 'e', 't', '=', 'c', 'a', 'f', (byte) 0xe9, '\n'};
        Files.write(messages, written);
        MainFrame shown = open(project, "i18n");
        SwingUtilities.invokeLater(() -> {
            shown.getProject().getApplicationSettings().getLanguageSettings().getPrincipalLanguage().setCustomLocalizationFile(messages.toString());
            I18nKeyUtils.findOrCreateI18nKey("Hello", shown.getProject().getApplicationSettings().getLanguageSettings());
        });
        // OK in the key dialog, then OK on the read error.
        click("ok");
        click("OK");
        SwingUtilities.invokeAndWait(() -> { });
        assertArrayEquals(written, Files.readAllBytes(messages));
    }

    @Test
    void aDisabledLookAndFeelPanelDisablesItsThemeBoxes() throws Exception {
        Path project = dir.resolve("laf.install4j");
        Files.writeString(project, """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Laf" shortName="laf" applicationId="1234-5678-9012-3466" version="1.0" javaMinVersion="17" mediaDir="media" />
                  <installerGui />
                </install4j>
                """);
        MainFrame shown = open(project, "laf");
        // As the media wizard's Look & Feel page does when "Override" is unchecked, with the cross-platform type.
        SwingUtilities.invokeAndWait(() -> {
            LookAndFeelSettingsPanel panel = new LookAndFeelSettingsPanel(shown, () -> shown.getProject().getInstallerGuiConfig().getLookAndFeel(), null);
            panel.loadFromConfig();
            panel.setEnabled(false);
            List<Component> themeBoxes = new ArrayList<>();
            Deque<Component> components = new ArrayDeque<>(List.of(panel));
            while (!components.isEmpty()) {
                Component component = components.pop();
                if (LookAndFeelSettingsPanel.LIGHT_THEME_COMBO_BOX.equals(component.getName()) || LookAndFeelSettingsPanel.DARK_THEME_COMBO_BOX.equals(component.getName())) {
                    themeBoxes.add(component);
                }
                if (component instanceof Container container) {
                    components.addAll(List.of(container.getComponents()));
                }
            }
            assertEquals(2, themeBoxes.size());
            themeBoxes.forEach(box -> assertFalse(box.isEnabled(), box.getName()));
        });
    }
}
