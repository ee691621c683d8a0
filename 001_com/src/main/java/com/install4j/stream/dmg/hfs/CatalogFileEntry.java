/*
 * Archive entry whose content is either a file or an in-memory byte array. It also carries
 * extended attributes, a flag that CatalogWriter turns into a hidden flag, and the node id and
 * writer that CatalogWriter.addEntry assigns. It answers HfsEntry queries through that writer, so
 * path and hfsCreationDate need the entry to have been added first.
 */
package com.install4j.stream.dmg.hfs;

import com.install4j.stream.FileArchiveEntry;
import com.install4j.hfs.volume.HfsEntry;
import com.install4j.hfs.volume.HfsVolume;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CatalogFileEntry extends FileArchiveEntry implements HfsEntry {
    private Map<String, byte[]> attributes;
    private boolean hasExtendedAttributes;
    private int nodeId;
    private byte[] resourceData;
    private CatalogWriter volume;

    /**
     * Byte-array entries have no file; CatalogWriter checks the resource data before it calls
     * getFile.
     */
    public CatalogFileEntry(String name, int mode, byte[] data) {
        super(name, mode, null);
        this.resourceData = data;
    }

    public CatalogFileEntry(String name, int mode, File file) {
        super(name, mode, file);
    }

    public void putAttribute(String name, byte[] value) {
        if (attributes == null) {
            this.attributes = new HashMap<>();
        }
        attributes.put(name, value);
    }

    @NotNull
    public Map<String, byte[]> getAttributes() {
        return attributes == null ? Collections.emptyMap() : attributes;
    }

    public boolean hasAttributes() {
        return hasExtendedAttributes;
    }

    public void setHasAttributes(boolean hasAttributes) {
        this.hasExtendedAttributes = hasAttributes;
    }

    void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getNodeId() {
        return nodeId;
    }

    void setVolume(CatalogWriter volume) {
        this.volume = volume;
    }

    @Override
    public int nodeId() {
        return nodeId;
    }

    @Override
    public String path() {
        return volume.getVolumeName() + "/" + getName();
    }

    @Override
    public long hfsCreationDate() {
        // Converts the writer's creation time from milliseconds to whole seconds and shifts it to
        // the 1904 epoch; e.g. 1500 ms gives 1 plus the offset.
        return volume.getCreationTime() / 1000 + HfsVolume.SECONDS_1904_TO_1970;
    }

    public byte[] getResourceData() {
        return resourceData;
    }
}
