/*
 * Builds a bill of materials in memory as a list of numbered blocks and writes it out as one
 * BOMStore file. addEntry turns each payload entry into a path record under its parent's id,
 * starting from the root record "." that the constructor makes. write then lays out blocks for
 * each record's info, id and key, a B-tree of leaf nodes over them, empty trees for the other
 * variables, and finally the header, the block index and the variable table. Parents must be added
 * before their children.
 */
package com.install4j.build.pkg.bom;

import com.install4j.build.ContentEntry;
import com.install4j.build.FileEntry;
import com.install4j.build.PayloadEntry;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Checksum;

/**
 * Writes the bill of materials ("Bom") of a flat package: a BOMStore file with the tree of the
 * payload paths and, for every path, its type, mode, owner, modification time, size and checksum.
 */
public class BomWriter {
    private static final int HEADER_SIZE = 512;
    private static final int PATHS_BLOCK_SIZE = 4096;
    private static final int SMALL_BLOCK_SIZE = 128;
    /**
     * A node header of two shorts and two ints is 12 bytes, and each index pair takes 8, so (4096
     * - 12) / 8 = 510 paths fit in one leaf.
     */
    private static final int PATHS_PER_NODE = (PATHS_BLOCK_SIZE - 12) / 8;

    private static final int TYPE_FILE = 1;
    private static final int TYPE_DIRECTORY = 2;
    private static final int TYPE_LINK = 3;

    private static final int ROOT_ID = 1;

    private final File tempDir;
    private final List<PathRecord> records = new ArrayList<>();
    /**
     * Maps each added payload path, and "." for the root, to its record id, so that later entries
     * can find their parent.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    public BomWriter(File tempDir) {
        this.tempDir = tempDir;
        records.add(new PathRecord(ROOT_ID, 0, ".", TYPE_DIRECTORY, 0755, 0, 0, 0, null));
        ids.put(".", ROOT_ID);
    }

    /**
     * A fresh checksum of the kind addEntry reads for files; for a link, addEntry computes its own
     * checksum from the target.
     */
    public static Checksum newDigest() {
        return new PosixChecksum();
    }

    public void addEntry(PayloadEntry entry, Checksum digest) {
        String path = entry.getName();
        int slash = path.lastIndexOf('/');
        // "a/b/c" has parent "a/b" and name "c", while a name without a slash, like "a", belongs
        // under ".". A parent that was not added earlier falls back to the root.
        String parentPath = slash < 0 ? "." : path.substring(0, slash);
        Integer parentId = ids.get(parentPath);
        // The root holds id 1 at index 0, so ids follow insertion order: the first added entry
        // gets 2, the next 3.
        int id = records.size() + 1;
        long modificationTime = entry.getTimestamp() / 1000;
        PathRecord record;
        if (entry instanceof ContentEntry link) {
            byte[] target = link.getContent().getBytes(StandardCharsets.UTF_8);
            Checksum linkChecksum = newDigest();
            linkChecksum.update(target, 0, target.length);
            // For a link, size and checksum describe the UTF-8 bytes of the target, not whatever
            // the target points to.
            record = new PathRecord(id, parentId == null ? ROOT_ID : parentId, path.substring(slash + 1), TYPE_LINK, entry.getMode(), modificationTime, target.length, linkChecksum.getValue(), link.getContent());
        } else if (entry.isDirectory()) {
            record = new PathRecord(id, parentId == null ? ROOT_ID : parentId, path.substring(slash + 1), TYPE_DIRECTORY, entry.getMode(), modificationTime, 0, 0, null);
        } else {
            long size = entry instanceof FileEntry fileEntry ? fileEntry.getFile().length() : 0;
            // Only a FileEntry has a size. The checksum is the digest's current value, or 0
            // without a digest, so the whole file must have been fed into the digest before this
            // call.
            record = new PathRecord(id, parentId == null ? ROOT_ID : parentId, path.substring(slash + 1), TYPE_FILE, entry.getMode(), modificationTime, size, digest == null ? 0 : digest.getValue(), null);
        }
        records.add(record);
        ids.put(path, id);
    }

    public void write(OutputStream out) throws IOException {
        List<byte[]> blocks = new ArrayList<>();
        // Block 0 stays empty, so 0 can mean "no block" in the forward and backward links of the
        // nodes; it is skipped when writing and appears in the index with address and length 0.
        blocks.add(null);

        List<int[]> pathIndices = new ArrayList<>();
        for (PathRecord record : records) {
            // Each record yields three blocks: its path info, an 8-byte block with its id and info
            // block number, and a key of parent id plus NUL-terminated name. The leaves pair the
            // second block with the third.
            int infoBlock = addBlock(blocks, record.toPathInfo());
            ByteArrayOutputStream pathInfo = new ByteArrayOutputStream();
            DataOutputStream pathInfoOut = new DataOutputStream(pathInfo);
            pathInfoOut.writeInt(record.id);
            pathInfoOut.writeInt(infoBlock);
            int pathBlock = addBlock(blocks, pathInfo.toByteArray());
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            DataOutputStream keyOut = new DataOutputStream(key);
            keyOut.writeInt(record.parentId);
            keyOut.write(record.name.getBytes(StandardCharsets.UTF_8));
            keyOut.write(0);
            int keyBlock = addBlock(blocks, key.toByteArray());
            pathIndices.add(new int[] {pathBlock, keyBlock});
        }

        // Ceiling division; because of the root record there is always at least one path. For
        // example, 1021 records need 3 leaves of up to 510 paths.
        int leafCount = Math.max(1, (pathIndices.size() + PATHS_PER_NODE - 1) / PATHS_PER_NODE);
        int[] leafBlocks = new int[leafCount];
        for (int i = 0; i < leafCount; i++) {
            // All leaf blocks are reserved before any is filled, so each leaf can name the block
            // numbers of its neighbours.
            leafBlocks[i] = addBlock(blocks, null);
        }
        List<int[]> branchIndices = new ArrayList<>();
        for (int i = 0; i < leafCount; i++) {
            List<int[]> leafIndices = pathIndices.subList(i * PATHS_PER_NODE, Math.min(pathIndices.size(), (i + 1) * PATHS_PER_NODE));
            blocks.set(leafBlocks[i], createNode(true, leafIndices, i + 1 < leafCount ? leafBlocks[i + 1] : 0, i > 0 ? leafBlocks[i - 1] : 0, PATHS_BLOCK_SIZE));
            // A branch entry points to a leaf and to the key block of that leaf's last path; every
            // leaf below leafCount holds at least one path, so the last index exists.
            branchIndices.add(new int[] {leafBlocks[i], leafIndices.get(leafIndices.size() - 1)[1]});
        }
        // With one leaf, that leaf is the root itself; otherwise a single branch node lists all
        // the leaves.
        int pathsRoot = leafCount == 1 ? leafBlocks[0] : addBlock(blocks, createNode(false, branchIndices, 0, 0, PATHS_BLOCK_SIZE));

        int pathsTree = addBlock(blocks, createTree(pathsRoot, PATHS_BLOCK_SIZE, records.size()));
        // The hard link, VIndex and Size64 variables each get a tree whose single leaf is empty;
        // the VIndex variable points to a small block that wraps its tree rather than to the tree
        // itself.
        int hardLinkTree = addBlock(blocks, createTree(addBlock(blocks, createNode(true, List.of(), 0, 0, PATHS_BLOCK_SIZE)), PATHS_BLOCK_SIZE, 0));
        int vTree = addBlock(blocks, createTree(addBlock(blocks, createNode(true, List.of(), 0, 0, SMALL_BLOCK_SIZE)), SMALL_BLOCK_SIZE, 0));
        ByteArrayOutputStream vIndex = new ByteArrayOutputStream();
        DataOutputStream vIndexOut = new DataOutputStream(vIndex);
        vIndexOut.writeInt(1);
        vIndexOut.writeInt(vTree);
        vIndexOut.writeInt(0);
        vIndexOut.write(0);
        int vIndexBlock = addBlock(blocks, vIndex.toByteArray());
        int sizeTree = addBlock(blocks, createTree(addBlock(blocks, createNode(true, List.of(), 0, 0, SMALL_BLOCK_SIZE)), SMALL_BLOCK_SIZE, 0));

        ByteArrayOutputStream bomInfo = new ByteArrayOutputStream();
        DataOutputStream bomInfoOut = new DataOutputStream(bomInfo);
        bomInfoOut.writeInt(1);
        bomInfoOut.writeInt(records.size());
        bomInfoOut.writeInt(1);
        for (int i = 0; i < 4; i++) {
            bomInfoOut.writeInt(0);
        }
        int bomInfoBlock = addBlock(blocks, bomInfo.toByteArray());

        String[] varNames = {"BomInfo", "Paths", "HLIndex", "VIndex", "Size64"};
        int[] varBlocks = {bomInfoBlock, pathsTree, hardLinkTree, vIndexBlock, sizeTree};

        // Assembled in a temporary file because the header at its start can only be filled in once
        // the block and variable offsets are known.
        File bomFile = File.createTempFile("bom", ".tmp", tempDir);
        try {
            try (DataOutputStream bomOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(bomFile)))) {
                // Zeroed placeholder for the header, which is overwritten in place after
                // everything else is written.
                bomOut.write(new byte[HEADER_SIZE]);
                int[] addresses = new int[blocks.size()];
                int address = HEADER_SIZE;
                // Blocks are laid end to end from offset 512, so each block's address is 512 plus
                // the lengths of the blocks before it.
                for (int i = 1; i < blocks.size(); i++) {
                    addresses[i] = address;
                    bomOut.write(blocks.get(i));
                    address += blocks.get(i).length;
                }

                int indexOffset = address;
                bomOut.writeInt(blocks.size());
                for (int i = 0; i < blocks.size(); i++) {
                    bomOut.writeInt(addresses[i]);
                    bomOut.writeInt(i == 0 ? 0 : blocks.get(i).length);
                }
                bomOut.writeInt(2);
                for (int i = 0; i < 4; i++) {
                    bomOut.writeInt(0);
                }
                // Matches what was just written: the count, 8 bytes per block including block 0,
                // the int 2 and four zero ints.
                int indexLength = 4 + 8 * blocks.size() + 4 + 16;

                int varsOffset = indexOffset + indexLength;
                int varsLength = 4;
                bomOut.writeInt(varNames.length);
                for (int i = 0; i < varNames.length; i++) {
                    byte[] name = varNames[i].getBytes(StandardCharsets.US_ASCII);
                    bomOut.writeInt(varBlocks[i]);
                    bomOut.write(name.length);
                    bomOut.write(name);
                    // Each variable takes its block number, a length byte and the ASCII name; for
                    // the five names here this gives 4 + 12 + 10 + 12 + 11 + 11 = 60 bytes.
                    varsLength += 5 + name.length;
                }
                // Flushes the buffer so that every byte is in the file before it is reopened to
                // patch the header.
                bomOut.flush();

                try (RandomAccessFile header = new RandomAccessFile(bomFile, "rw")) {
                    header.write("BOMStore".getBytes(StandardCharsets.US_ASCII));
                    header.writeInt(1);
                    header.writeInt(blocks.size() - 1);
                    header.writeInt(indexOffset);
                    header.writeInt(indexLength);
                    header.writeInt(varsOffset);
                    header.writeInt(varsLength);
                }
            }
            // The file is copied out only once it is complete, and it is deleted whether or not
            // writing succeeded.
            Files.copy(bomFile.toPath(), out);
        } finally {
            bomFile.delete();
        }
    }

    private static int addBlock(List<byte[]> blocks, byte[] data) {
        blocks.add(data);
        return blocks.size() - 1;
    }

    private static byte[] createNode(boolean leaf, List<int[]> indices, int forward, int backward, int blockSize) throws IOException {
        ByteArrayOutputStream node = new ByteArrayOutputStream(blockSize);
        DataOutputStream out = new DataOutputStream(node);
        out.writeShort(leaf ? 1 : 0);
        out.writeShort(indices.size());
        out.writeInt(forward);
        out.writeInt(backward);
        for (int[] index : indices) {
            out.writeInt(index[0]);
            out.writeInt(index[1]);
        }
        out.write(new byte[blockSize - node.size()]);
        return node.toByteArray();
    }

    private static byte[] createTree(int child, int blockSize, int pathCount) throws IOException {
        ByteArrayOutputStream tree = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(tree);
        out.write("tree".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(1);
        out.writeInt(child);
        out.writeInt(blockSize);
        out.writeInt(pathCount);
        out.write(0);
        return tree.toByteArray();
    }

    private static final class PathRecord {
        private final int id;
        private final int parentId;
        private final String name;
        private final int type;
        private final int mode;
        private final long modificationTime;
        private final long size;
        private final long checksum;
        private final String linkTarget;

        private PathRecord(int id, int parentId, String name, int type, int mode, long modificationTime, long size, long checksum, String linkTarget) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.type = type;
            this.mode = mode;
            this.modificationTime = modificationTime;
            this.size = size;
            this.checksum = checksum;
            this.linkTarget = linkTarget;
        }

        private byte[] toPathInfo() throws IOException {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(info);
            out.write(type);
            out.write(1);
            out.writeShort(3);
            // The entry type selects the type bits, which are or'ed with the low 12 bits of the
            // mode; a file with mode 0755, for example, is stored as 0100755.
            int typeBits = switch (type) {
                case TYPE_DIRECTORY -> 0040000;
                case TYPE_LINK -> 0120000;
                default -> 0100000;
            };
            out.writeShort(typeBits | (mode & 07777));
            out.writeInt(0);
            out.writeInt(0);
            // Time, size and checksum are written as 32-bit ints, so only their low 32 bits are
            // kept.
            out.writeInt((int)modificationTime);
            out.writeInt((int)size);
            out.write(1);
            out.writeInt((int)checksum);
            if (linkTarget != null) {
                byte[] target = linkTarget.getBytes(StandardCharsets.UTF_8);
                // A link's info ends with the target length counting its NUL, then the target
                // itself; other entries write a zero length instead.
                out.writeInt(target.length + 1);
                out.write(target);
                out.write(0);
            } else {
                out.writeInt(0);
            }
            return info.toByteArray();
        }
    }

    private static final class PosixChecksum implements Checksum {
        private static final int[] TABLE = new int[256];

        static {
            for (int i = 0; i < 256; i++) {
                // Builds a table for a CRC that shifts left, most significant bit first: each
                // entry is one input byte run through eight shift-and-reduce steps.
                int c = i << 24;
                for (int bit = 0; bit < 8; bit++) {
                    c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04C11DB7 : c << 1;
                }
                TABLE[i] = c;
            }
        }

        private int crc;
        private long length;

        @Override
        public void update(int b) {
            crc = step(crc, b);
            length++;
        }

        @Override
        public void update(byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) {
                crc = step(crc, b[i]);
            }
            length += len;
        }

        @Override
        public long getValue() {
            // Appends the byte count to a copy of the CRC, lowest byte first, until none are left:
            // 300 (0x12C) feeds 0x2C and then 0x01, and 0 feeds nothing. The state is left
            // unchanged, so more data may follow. The result is complemented and returned as an
            // unsigned 32-bit value.
            int c = crc;
            for (long n = length; n != 0; n >>>= 8) {
                c = step(c, (int)(n & 0xff));
            }
            return ~c & 0xffffffffL;
        }

        @Override
        public void reset() {
            crc = 0;
            length = 0;
        }

        private static int step(int crc, int b) {
            // The index mask keeps only the low 8 bits of b, so a negative byte from
            // update(byte[]) gives the same result as its unsigned value.
            return (crc << 8) ^ TABLE[((crc >>> 24) ^ b) & 0xff];
        }
    }
}
