package com.install4j.config;

import com.install4j.Install4JApplication;
import com.install4j.config.installer.UnixArchiveFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Project files of older formats are upgraded when read, step by step up to the current sequence number;
 * newer ones are refused.
 */
class ProjectTransformTest {

    /** The sequence number of the project file format this version writes. */
    private static final int CURRENT = 12;

    @TempDir
    Path dir;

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

    @Test
    void olderFilesAreUpgradedAndNewerOnesRefused() throws Exception {
        System.setProperty("user.home", dir.toString());
        Install4JApplication.openAndStart(new File("target/install4j/bin").getAbsoluteFile());

        ProjectConfig upgraded = ProjectConfig.loadProject(project(7, "genericUnix").toString());
        assertTrue(upgraded.isTransformed());
        assertInstanceOf(UnixArchiveFile.class, upgraded.getFileSettings().getItems().get(0));

        ProjectConfig current = ProjectConfig.loadProject(project(CURRENT, "unixArchive").toString());
        assertFalse(current.isTransformed());

        IOException newer = assertThrows(IOException.class, () -> ProjectConfig.loadProject(project(CURRENT + 1, "unixArchive").toString()));
        assertTrue(newer.getMessage().contains("incompatible"), newer.getMessage());
    }
}
