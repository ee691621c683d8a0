/*
 * Collects archive entries and, in finish, writes them as an HFS+ volume image through a
 * CryptoOutputStream set up with the chosen compression and signer. finish first builds a
 * key-sorted map of catalog records, pairing each node with a thread record. It then assigns
 * 4096-byte blocks in a fixed order: a header block, the catalog, extents and attributes B-trees,
 * each file's data, the allocation bitmap and one trailing block. It writes the image in that same
 * order, optionally after an Apple Partition Map, and places a copy of the volume header in the
 * last block. Node ids come from one counter shared by addEntry and addToCatalog, and finish
 * closes the output, so it runs after all entries are added.
 */
package com.install4j.stream.dmg.hfs;

import com.welneria.internal.io.StreamUtil;
import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.PathUtil;
import com.melmedor.ProgressListener;
import com.install4j.archive.ByteEncoder;
import com.install4j.archive.IconFile;
import com.install4j.archive.dmg.DmgSignatureHandler;
import com.install4j.archive.image.compression.CompressionType;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.EntrySink;
import com.install4j.stream.SymlinkArchiveEntry;
import com.install4j.stream.TarReader;
import com.install4j.stream.dmg.crypto.CryptoOutputStream;
import com.install4j.a.c.b.catalog.CatalogKey;
import com.install4j.a.c.b.catalog.CatalogRecord;
import com.install4j.a.c.b.catalog.DiskFileNode;
import com.install4j.a.c.b.catalog.FileNode;
import com.install4j.a.c.b.catalog.FolderNode;
import com.install4j.a.c.b.catalog.IdKey;
import com.install4j.a.c.b.catalog.ItemNode;
import com.install4j.a.c.b.catalog.StringFileNode;
import com.install4j.a.c.b.catalog.ThreadRecord;
import com.install4j.stream.dmg.hfs.index.BTreeBuilder;
import com.install4j.dmg.hfs.ExtentDescriptor;
import com.install4j.dmg.hfs.ForkData;
import com.install4j.dmg.hfs.HfsElement;
import com.install4j.dmg.hfs.ReservedFileId;
import com.install4j.dmg.hfs.ResourceRecord;
import com.install4j.dmg.hfs.VolumeHeader;
import com.install4j.hfs.volume.HfsEntry;
import com.install4j.hfs.volume.HfsVolume;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class CatalogWriter extends ByteEncoder {
    public static final int DEFAULT_BLOCK_SIZE = 4096;
    private static final int FOLDER_RECORD_SIZE = 4096;

    private static final int BTREE_NODE_SIZE = 516;
    private static final int FOLDER_BTREE_SIZE = Math.max(FOLDER_RECORD_SIZE, DEFAULT_BLOCK_SIZE);
    private static final int FILE_BTREE_SIZE = DEFAULT_BLOCK_SIZE;
    private static final int HEADER_ENTRY_SIZE = 10;

    private static final int EXTENTS_BTREE_SIZE = Math.max(FILE_BTREE_SIZE, DEFAULT_BLOCK_SIZE);
    private static final int CATALOG_BTREE_SIZE = 8192;
    private static final int ATTRIBUTES_RECORD_SIZE = 266;
    private static final int ATTRIBUTES_BTREE_SIZE = Math.max(CATALOG_BTREE_SIZE, DEFAULT_BLOCK_SIZE);

    private final DataOutputStream out;
    /**
     * The TreeMap keeps records in key order, and finish walks values() in that order both when
     * assigning extents and when writing data, so each file's extent matches where its bytes land.
     */
    private final TreeMap<CatalogKey, CatalogRecord> catalogRecords = new TreeMap<>();
    private final FolderNode rootFolder;
    /**
     * Used as a sorted set of extended-attribute records; a record equal to an existing one
     * replaces it.
     */
    private final TreeMap<ResourceRecord, ResourceRecord> xattrs = new TreeMap<>();
    /**
     * Starts at the first non-reserved id and changes only in nextNodeId, so ids are handed out in
     * increasing order.
     */
    private int nextId = ReservedFileId.FIRST_CUSTOM_ID.getId();
    /**
     * Counted in addToCatalog. Symlinks and byte-array entries count as files, and implicitly
     * created parent folders count as folders; the root folder is not counted.
     */
    private int fileCount;
    private int folderCount;

    /**
     * Running block index during layout in finish; once layout ends, it is the total number of
     * 4096-byte blocks in the volume.
     */
    private int blockCount;

    /**
     * Captured at construction and used for the root folder, for symlinks and for HfsEntry
     * creation dates.
     */
    private final long creationTime = System.currentTimeMillis();

    private final long modificationTime;
    private final boolean hfsPlus;

    public CatalogWriter(OutputStream out, String volumeName, long modificationTime, boolean hfsPlus, CompressionType compressionType,
                         ProgressCalculator progressCalculator, EntrySink.Cancellation cancellation, ProgressListener progressListener, DmgSignatureHandler signer) throws IOException {
        super(progressCalculator, cancellation, progressListener);
        this.hfsPlus = hfsPlus;
        // Layering: writes go through the DataOutputStream, then the ByteEncoder wrapper, then
        // CryptoOutputStream, and only then reach the caller's stream.
        this.out = new DataOutputStream(wrapOutput(new CryptoOutputStream(out, compressionType, signer)));
        int defaultMode = 0755;
        // The root gets mode 0755, the fixed root id and no parent; it enters the catalog only in
        // finish.
        this.rootFolder = new FolderNode(null, ReservedFileId.ROOT_FOLDER.getId(), volumeName, this.creationTime, defaultMode);
        this.modificationTime = modificationTime;
    }

    public String getVolumeName() {
        return this.rootFolder.getNodeName();
    }

    @Override
    public boolean addEntry(ArchiveEntry archiveEntry) throws IOException, InterruptedException {
        archiveEntry.validate();
        archiveEntry.normalize();
        // Ids for these entries are fixed at add time, so getNodeId() is already valid before
        // finish(). All other ids come from the same counter in addToCatalog, so ids never repeat.
        if (archiveEntry instanceof CatalogFileEntry)  {
            ((CatalogFileEntry)archiveEntry).setNodeId(nextNodeId());
            ((CatalogFileEntry)archiveEntry).setVolume(this);
        }
        return super.addEntry(archiveEntry);
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        super.finish();

        verbose("Generating catalog");

        // Create the catalog
        addNode(this.rootFolder);
        // Entries are processed in the order they were added; a folder named in a path before its
        // own entry is created implicitly.
        for (ArchiveEntry entry : getEntries()) {
            addToCatalog(entry);
        }

        // Block 0 holds the 1024 reserved bytes, the volume header and its padding written below,
        // so allocation starts at block 1.
        this.blockCount = 1;
        BTreeBuilder catalogBuilder = new BTreeBuilder(this.catalogRecords.values(), DEFAULT_BLOCK_SIZE, FOLDER_BTREE_SIZE, BTREE_NODE_SIZE, true, true);
        // Number of 4096-byte blocks covering the tree. writeEntryData pads with the same roundUp,
        // so allocated and written sizes agree.
        int catalogBlockSize = (int) HfsUtil.alignToBlocks(catalogBuilder.getLength(), DEFAULT_BLOCK_SIZE);
        ForkData catalogForkData = new ForkData(catalogBuilder.getLength(), DEFAULT_BLOCK_SIZE, new ExtentDescriptor(this.blockCount, catalogBlockSize));
        this.blockCount += catalogBlockSize;

        // The extents tree gets an empty record list; only its header structure is built.
        BTreeBuilder extentsBuilder = new BTreeBuilder(Collections.<CatalogRecord>emptyList(), DEFAULT_BLOCK_SIZE, EXTENTS_BTREE_SIZE, HEADER_ENTRY_SIZE, false, false);
        int extentBlockSize = (int) HfsUtil.alignToBlocks(extentsBuilder.getLength(), DEFAULT_BLOCK_SIZE);
        ForkData extentForkData = new ForkData(extentsBuilder.getLength(), DEFAULT_BLOCK_SIZE, new ExtentDescriptor(this.blockCount, extentBlockSize));
        this.blockCount += extentBlockSize;

        BTreeBuilder attributesBuilder = new BTreeBuilder(this.xattrs.values(), CATALOG_BTREE_SIZE, ATTRIBUTES_BTREE_SIZE, ATTRIBUTES_RECORD_SIZE, true, false);
        int attributesBlockSize = (int) HfsUtil.alignToBlocks(attributesBuilder.getLength(), DEFAULT_BLOCK_SIZE);
        ForkData attributesForkData = new ForkData(attributesBuilder.getLength(), DEFAULT_BLOCK_SIZE, new ExtentDescriptor(this.blockCount, attributesBlockSize));
        this.blockCount += attributesBlockSize;

        for (CatalogRecord catalogRecord : this.catalogRecords.values()) {
            if (catalogRecord instanceof HfsElement) {
                HfsElement hfsElement = (HfsElement)catalogRecord;
                int blockSize = (int)HfsUtil.alignToBlocks(hfsElement.getLength(), DEFAULT_BLOCK_SIZE);
                if (catalogRecord instanceof FileNode) {
                    FileNode fileNode = (FileNode) catalogRecord;
                    // An empty file gets start block 0 with no blocks, and blockCount does not
                    // move. Only FileNodes record an extent, but every HfsElement reserves its
                    // blocks.
                    fileNode.setDataEntry(new ExtentDescriptor(blockSize > 0 ? this.blockCount : 0, blockSize));
                }
                this.blockCount += blockSize;
            }
        }

        // Sized before the bitmap and trailing block are added to blockCount.
        int allocationBitmapSize = countBlocks();
        ForkData bitmapForkData = new ForkData((long) allocationBitmapSize * DEFAULT_BLOCK_SIZE, DEFAULT_BLOCK_SIZE, new ExtentDescriptor(this.blockCount, allocationBitmapSize));
        this.blockCount += allocationBitmapSize;

        // one reserved block at the end
        this.blockCount++;

        // Multiplied as long so large volumes do not overflow int; e.g. 300 blocks give 1228800
        // bytes.
        long totalSize = this.blockCount * ((long) DEFAULT_BLOCK_SIZE);

        // Only HFS+ images get a partition map, and the writer serves as its logger. If the size
        // check fails, no map is written and the unprefixed size is reported, so the total size
        // matches the bytes actually written.
        if (hfsPlus) {
            ApplePartitionMap applePartitionMap = new ApplePartitionMap(totalSize, this);
            setTotalSize(applePartitionMap.getTotalSize());
            applePartitionMap.write(this.out);
        } else {
            setTotalSize(totalSize);
        }

        // 1024 reserved bytes at the beginning
        TarReader.writeZeros((java.io.DataOutput) this.out, 2 * 512);

        // Created only now, when all four fork descriptors and the writer's counters are final.
        VolumeHeader volumeHeader = new VolumeHeader(this, catalogForkData, extentForkData, attributesForkData, bitmapForkData);
        volumeHeader.writeTo(this.out);
        // Completes block 0: 1024 reserved bytes, the header and 3072 minus its size add up to
        // 4096 bytes.
        TarReader.writeZeros((java.io.DataOutput) this.out, 3072 - volumeHeader.getSize());

        verbose("Writing catalog");

        // Now write all blocks of data

        // the catalog file
        writeEntryData(catalogBuilder);

        // the extents file for overflow extents (ours is empty)
        writeEntryData(extentsBuilder);

        // the attributes B-tree
        writeEntryData(attributesBuilder);

        // Same iteration order as the extent assignment above, so each element's data starts at
        // the block its FileNode records.
        for (CatalogRecord record : this.catalogRecords.values()) {
            if (record instanceof HfsElement) {
                HfsElement element = (HfsElement) record;
                verbose("Writing " + (element instanceof StringFileNode ? "symlink " : "") + PathUtil.formatPath(element.getName()));
                writeEntryData(element);
            }
        }

        // the allocation block
        HfsUtil.writeAllocationBitmap(this.out, this.blockCount, allocationBitmapSize * DEFAULT_BLOCK_SIZE);

        // Write reserved blocks. There are 1024 bytes at the beginning and again at the end, after the alternative
        // volume header, but we can simply write the volume header twice
        TarReader.writeZeros((java.io.DataOutput) this.out, 3072);
        volumeHeader.writeTo(this.out);
        // 3072 zeros, the header copy and 1024 minus its size fill exactly the one trailing block
        // reserved during layout.
        TarReader.writeZeros((java.io.DataOutput) this.out, 1024 - volumeHeader.getSize());

        this.out.close();
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    public long getModificationTime() {
        return this.modificationTime;
    }

    /**
     * Each pass lowers remaining by a net 4095, so the result is the ceiling of (blockCount + 1) /
     * 4095. For example, blockCount 5000 starts at 5001, drops to 906 and then below zero, giving
     * 2.
     */
    private int countBlocks() {
        int remaining = this.blockCount + 1;
        int count = 0;
        while (remaining > 0) {
            remaining++;
            remaining -= DEFAULT_BLOCK_SIZE;
            count++;
        }

        return count;
    }

    /**
     * Pads with zeros to the next 4096-byte boundary, matching the block count reserved for the
     * element in finish.
     */
    private void writeEntryData(HfsElement element) throws IOException {
        element.writeTo(this.out);
        long entryLength = element.getLength();
        TarReader.writeZeros((java.io.DataOutput) this.out, (int)(StreamUtil.roundUp(entryLength, DEFAULT_BLOCK_SIZE) - entryLength));
    }

    /**
     * Walks the slash-separated name starting from the root. Every token but the last is a folder,
     * looked up by parent id and name or created with the parent's time and flags. The last token
     * becomes the entry's own node. StringTokenizer skips empty tokens, so leading or doubled
     * slashes add no levels, and an empty name adds nothing.
     */
    private void addToCatalog(ArchiveEntry entry) {
        StringTokenizer st = new StringTokenizer(entry.getName(), "/");
        FolderNode currentParentNode = this.rootFolder;
        while (st.hasMoreTokens()) {
            String currentToken = st.nextToken();
            if (st.hasMoreTokens()) {
                // this is a folder
                CatalogRecord currentFolder = this.catalogRecords.get(new IdKey(currentParentNode.getEntryId(), currentToken));
                if (currentFolder == null) {
                    this.folderCount++;
                    // the folder does not yet exist, create it
                    currentParentNode = new FolderNode(currentParentNode, nextNodeId(), currentToken, currentParentNode.getTime(), currentParentNode.getFlags());
                    addNode(currentParentNode);
                } else if (currentFolder instanceof FolderNode) {
                    currentParentNode = (FolderNode) currentFolder;
                } else {
                    // Rejects a path that runs through an existing file or symlink.
                    throw new IllegalArgumentException("the file " + entry.getName() + " cannot be added because one of its parents collides with a non-folder entry");
                }
            } else {
                ItemNode itemNode;
                // Must come before the FileArchiveEntry branch because CatalogFileEntry extends
                // it; it reuses the id fixed in addEntry.
                if (entry instanceof CatalogFileEntry) {
                    CatalogFileEntry actualEntry = (CatalogFileEntry) entry;
                    int id = actualEntry.getNodeId();
                    if (actualEntry.getResourceData() != null) {
                        this.fileCount++;
                        // Byte-array content uses getFixedTime, since there is no file time to
                        // read.
                        itemNode = new DiskFileNode.ByteArrayFileNode(currentParentNode, id, currentToken, getFixedTime(), actualEntry.getMode(), actualEntry.getResourceData());
                    } else if (actualEntry.getFile().isDirectory()) {
                        this.folderCount++;
                        itemNode = new FolderNode(currentParentNode, id, currentToken, resolveTime(actualEntry.getFile()), actualEntry.getMode());
                    } else {
                        this.fileCount++;
                        itemNode = new DiskFileNode(currentParentNode, id, currentToken, resolveTime(actualEntry.getFile()), actualEntry.getMode(), actualEntry.getFile());
                    }

                    Map<String, byte[]> attributes = actualEntry.getAttributes();
                    if (!attributes.isEmpty()) {
                        // store and set extended attributes
                        for (Map.Entry<String, byte[]> attributeValues : attributes.entrySet()) {
                            ResourceRecord record = new ResourceRecord(itemNode.getEntryId(), attributeValues.getKey(), attributeValues.getValue());
                            this.xattrs.put(record, record);
                        }
                        // Any extended attribute makes the node read-only; each attribute record
                        // is keyed by this node's id.
                        itemNode.setReadOnly(true);
                    }
                    // The separate hasAttributes flag hides file nodes only; folders ignore it.
                    if (actualEntry.hasAttributes()) {
                        if (itemNode instanceof FileNode) {
                            ((FileNode)itemNode).setHidden(true);
                        }
                    }
                    addNode(itemNode);
                } else if (entry instanceof FileArchiveEntry) {
                    // Plain file entries take a fresh id from the shared counter here.
                    FileArchiveEntry actualEntry = (FileArchiveEntry) entry;
                    if (actualEntry.getFile().isDirectory()) {
                        this.folderCount++;
                        itemNode = new FolderNode(currentParentNode, this.nextNodeId(), currentToken, resolveTime(actualEntry.getFile()), actualEntry.getMode());
                    } else {
                        this.fileCount++;
                        itemNode = new DiskFileNode(currentParentNode, this.nextNodeId(), currentToken, resolveTime(actualEntry.getFile()), actualEntry.getMode(), actualEntry.getFile());
                        // Finder aliases get the alias Finder info.
                        if (actualEntry instanceof IconFile && ((IconFile) actualEntry).isHeaderMatched()) {
                            ((FileNode) itemNode).setHidden(true);
                        }
                    }
                    addNode(itemNode);
                } else if (entry instanceof SymlinkArchiveEntry) {
                    this.fileCount++;
                    itemNode = new StringFileNode(currentParentNode, this.nextNodeId(), currentToken, this.creationTime, ((SymlinkArchiveEntry)entry).getTarget());
                    addNode(itemNode);
                }
            }
        }
    }

    private void addNode(ItemNode itemNode) {
        // Every node is paired with a thread record in the same map, so catalogRecords holds two records
        // per node.
        this.catalogRecords.put(itemNode, itemNode);
        ThreadRecord threadRecord = new ThreadRecord(itemNode);
        this.catalogRecords.put(threadRecord, threadRecord);
    }

    private int nextNodeId() {
        return this.nextId++;
    }

    /**
     * The id the next node would receive, one above the last one assigned.
     */
    public int getNextId() {
        return this.nextId;
    }

    /**
     * Left empty; finish sets the total size from the completed block layout.
     */
    @Override
    protected void addSize(FileArchiveEntry entry) {
    }

    public int getFileCount() {
        return this.fileCount;
    }
    public int getFolderCount() {
        return this.folderCount;
    }
    public int getBlockCount() {
        return this.blockCount;
    }

    /**
     * Lookup view by volume path. The bare volume name resolves to a root entry, "volumeName/rest"
     * resolves to an added CatalogFileEntry named rest, and anything else gives empty. The
     * reported volume id is the modification time.
     */
    public HfsVolume getHfsVolume() {
        return new HfsVolume() {
            @Override
            public Optional<HfsEntry> findEntry(String path) {
                if (path.equals(getVolumeName())) {
                    return Optional.of(new HfsEntry() {
                        @Override
                        public int nodeId() {
                            return ReservedFileId.ROOT_FOLDER.getId();
                        }

                        @Override
                        public String path() {
                            return getVolumeName();
                        }

                        @Override
                        public long hfsCreationDate() {
                            return getCreationTime() / 1000 + SECONDS_1904_TO_1970;
                        }
                    });
                } else if (path.startsWith(getVolumeName() + "/")) {
                    return findFileEntry(path.substring(getVolumeName().length() + 1)).map(HfsEntry.class::cast);
                }
                return Optional.empty();
            }

            @Override
            public String volumeName() {
                return getVolumeName();
            }

            @Override
            public long creationMillis() {
                return getCreationTime();
            }

            @Override
            public long volumeId() {
                return getModificationTime();
            }
        };
    }

    @NotNull
    public Optional<CatalogFileEntry> findFileEntry(@NotNull String path) {
        return this.getEntries().stream()
                .filter(e -> e.getName().equals(path) && e instanceof CatalogFileEntry)
                .map(e -> (CatalogFileEntry)e)
                .findFirst();

    }



}
