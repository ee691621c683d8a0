/*
 * Exercises ProjectConfig in-process, after Install4JApplication has been started once for the
 * whole class from target/install4j/bin. The tests write minimal project XML with a chosen
 * transformSequenceNumber into a temporary folder and read it with ProjectConfig.loadProject. One
 * test builds a project in memory from createHeader, saves it and reloads it. Another reads an
 * action whose bean is stored as a java.beans XMLDecoder element next to textOverrides.
 */
package com.install4j.config;

import com.install4j.Install4JApplication;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.installer.UnixArchiveFile;
import com.install4j.extensions.json.ModifyJsonPathAction;
import com.install4j.runtime.beans.formcomponents.TextfieldComponent;
import com.install4j.runtime.beans.screens.FormScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Project files of older formats are upgraded when read, step by step up to the current sequence number;
 * newer ones are refused. The bean properties of screens, actions and form components survive a save and reload.
 */
class ProjectTransformTest {

    /** The sequence number of the project file format this version writes. */
    private static final int CURRENT = 12;

    /**
     * A fresh folder for each test holds the project files it writes.
     */
    @TempDir
    Path dir;

    /**
     * Writes p<N>.install4j with the given sequence number and a single media set element named by
     * mediaElement with id 20, and returns its path. The number in the file name lets several
     * versions coexist in one test. Example: project(7, "genericUnix") writes p7.install4j
     * containing <genericUnix name="Unix" id="20" />.
     */
    private Path project(int sequenceNumber, String mediaElement) throws IOException {
        return Files.writeString(dir.resolve("p" + sequenceNumber + ".install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="%d">
                  <application name="Old" shortName="old" version="1.0" />
                  <mediaSets>
                    <%s name="Unix" id="20" />
                  </mediaSets>
                </install4j>
                """.formatted(sequenceNumber, mediaElement));
    }

    /**
     * Static and run once before all tests, so it takes its own TempDir parameter. user.home is
     * set before openAndStart, so the started application sees the temporary home.
     */
    @BeforeAll
    static void start(@TempDir Path home) {
        System.setProperty("user.home", home.toString());
        Install4JApplication.openAndStart(new File("target/install4j/bin").getAbsoluteFile());
    }

    @Test
    void olderFilesAreUpgradedAndNewerOnesRefused() throws Exception {
        // Format 7 names the media set genericUnix. After the upgrade the item is a
        // UnixArchiveFile, and isTransformed reports the change.
        ProjectConfig upgraded = ProjectConfig.loadProject(project(7, "genericUnix").toString());
        assertTrue(upgraded.isTransformed());
        assertInstanceOf(UnixArchiveFile.class, upgraded.getMediaSetsConfig().getItems().get(0));

        // A file already at CURRENT is read unchanged, so isTransformed is false.
        ProjectConfig current = ProjectConfig.loadProject(project(CURRENT, "unixArchive").toString());
        assertFalse(current.isTransformed());

        // CURRENT + 1 is a format newer than this code writes. Loading it throws an IOException
        // whose message must contain "incompatible".
        IOException newer = assertThrows(IOException.class, () -> ProjectConfig.loadProject(project(CURRENT + 1, "unixArchive").toString()));
        assertTrue(newer.getMessage().contains("incompatible"), newer.getMessage());
    }

    @Test
    void beanPropertiesSurviveASaveAndReload() throws Exception {
        // A new project's installation screen, edited as the IDE's property tables do.
        ProjectConfig project = ProjectConfig.createHeader();
        // The installer application of the header project is found by BeanMode.INSTALL. The test
        // casts its first screen to BeanScreenConfig and that screen's bean to FormScreen.
        BeanScreenConfig screen = (BeanScreenConfig) project.getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getScreens().get(0);
        ((FormScreen) screen.getOrInstantiateBean()).setTitle("Copying files");
        // The title was set on the bean directly, so the screen config is flagged dirty, as after
        // an edit in the property tables.
        screen.setDirty(true);
        ModifyJsonPathAction json = new ModifyJsonPathAction();
        json.setFiles(new File[] {new File("a.json"), new File("b.json")});
        json.setJsonPath("$.a");
        // Appended after the actions the new screen already has; the reload reads it back at index
        // 1.
        screen.getActions().add(new ActionConfig(project, json));
        TextfieldComponent field = new TextfieldComponent();
        field.setVariableName("userName");
        screen.getFormComponentConfigs().add(new FormComponentConfig(project, field));
        // Written to a file in the temporary folder and read back with loadProject, so every
        // assertion below checks the saved form.
        project.save(dir.resolve("beans.install4j").toFile());

        ProjectConfig loaded = ProjectConfig.loadProject(dir.resolve("beans.install4j").toString());
        BeanScreenConfig reloaded = (BeanScreenConfig) loaded.getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getScreens().get(0);
        assertEquals("Copying files", ((FormScreen) reloaded.getOrInstantiateBean()).getTitle());
        ModifyJsonPathAction reloadedJson = (ModifyJsonPathAction) reloaded.getActions().get(1).getOrInstantiateBean();
        // The File arrays are compared element by element and in order, with the relative paths
        // a.json and b.json.
        assertArrayEquals(new File[] {new File("a.json"), new File("b.json")}, reloadedJson.getFiles());
        assertEquals("$.a", reloadedJson.getJsonPath());
        assertEquals("userName", ((TextfieldComponent) reloaded.getFormComponentConfigs().get(0).getOrInstantiateBean()).getVariableName());
    }

    @Test
    void textOverridesOfABeanStoredAsAWholeJavaElementAreRead() throws Exception {
        // The action's bean is a whole <java> element inside serializedBean that sets jsonPath to
        // $.a, while textOverrides maps jsonPath to $.b. The sequence number is CURRENT, so no
        // upgrade step runs.
        Path file = Files.writeString(dir.resolve("java.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="%d">
                  <application name="Demo App" shortName="demoapp" version="1.0" />
                  <installerGui><applications>
                    <application id="installer" beanClass="com.install4j.runtime.beans.applications.InstallerApplication">
                      <startup><screen id="1" beanClass="com.install4j.runtime.beans.screens.StartupScreen"><actions>
                        <action id="30" beanClass="com.install4j.extensions.json.ModifyJsonPathAction"><serializedBean><java class="java.beans.XMLDecoder">
                          <object class="com.install4j.extensions.json.ModifyJsonPathAction">
                            <void property="jsonPath"><string>$.a</string></void>
                          </object>
                        </java></serializedBean>
                        <textOverrides><property name="jsonPath" value="$.b" /></textOverrides></action>
                      </actions></screen></startup>
                    </application>
                  </applications></installerGui>
                </install4j>
                """.formatted(CURRENT));
        ProjectConfig loaded = ProjectConfig.loadProject(file.toString());
        BeanScreenConfig startup = loaded.getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getStartupScreen();
        // The override's value $.b, not the bean's $.a, is what getTextOverrides gives for
        // jsonPath on the startup screen's first action.
        assertEquals("$.b", startup.getActions().get(0).getTextOverrides().get("jsonPath"));
    }
}
