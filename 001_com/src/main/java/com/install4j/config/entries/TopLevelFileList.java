/*
 * Holds the ordered list of top-level entries and persists them under one "topLevelFiles" element.
 * On read, the list is cleared and rebuilt from that element's children, creating file, symlink,
 * extracted archive or icon location entries by element name. New entries are parented to the
 * root, not to this list. updateFilePaths rewrites the source of each FileSource entry when the
 * project file changes.
 */
package com.install4j.config.entries;

import com.melmedor.config.TransformableConfig;
import com.melmedor.config.RootedConfig;
import com.install4j.config.ProjectConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jetbrains.annotations.Nullable;

public class TopLevelFileList extends RootedConfig {
    private static final String TOP_LEVEL_FILES = "topLevelFiles";

    /**
     * getEntries returns this live list, so callers that add or remove entries change what
     * writeXml saves.
     */
    private List<ConfigEntry> entries = new ArrayList<>();

    public TopLevelFileList(TransformableConfig parentNode) {
        super(parentNode);
    }

    public void updateFilePaths(File oldProjectFile, File newProjectFile) {
        for (ConfigEntry configItem : entries) {
            if (configItem instanceof FileSource) {
                FileSource fileSource = (FileSource) configItem;
                // Each FileSource source is passed through relativizePath with the new and then
                // the old project file; entries that are not FileSource instances are left
                // unchanged.
                fileSource.setSource(ProjectConfig.relativizePath(fileSource.getSource(false), newProjectFile, oldProjectFile));
            }
        }
    }

    public List<ConfigEntry> getEntries() {
        return entries;
    }

    public void writeXml(Element element) {
        Element topLevelFilesElement = new Element(TOP_LEVEL_FILES);
        for (ConfigEntry entry : entries) {
            entry.writeTo(topLevelFilesElement);
        }
        addChildElement(topLevelFilesElement, element);
    }

    public void readXml(Element element) {
        // Clearing first makes a read replace the current entries rather than add to them; a
        // missing topLevelFiles element leaves the list empty.
        entries.clear();
        Element topLevelFilesElement = element.getChild(TOP_LEVEL_FILES);
        if (topLevelFilesElement != null) {
            for (Element child : topLevelFilesElement.getChildren()) {
                ConfigEntry entry = createEntry(child);
                // Unknown element names give null and are skipped without error, so they are not
                // written back on the next save.
                if (entry != null) {
                    entry.readXml(child);
                    entries.add(entry);
                }
            }
        }
    }

    @Nullable
    private ConfigEntry createEntry(Element child) {
        ConfigEntry entry;
        switch (child.getName()) {
            case FileEntry.FILE -> entry = new FileEntry(getRoot());
            case SymlinkEntry.SYMLINK -> entry = new SymlinkEntry(getRoot());
            case ExtractedArchiveEntry.EXTRACTED_ARCHIVE -> entry = new ExtractedArchiveEntry(getRoot());
            case IconLocationEntry.ICON_LOCATION -> entry = new IconLocationEntry(getRoot());
            default -> entry = null;
        }
        return entry;
    }
}
