/*
 * Writes the 32768-byte Apple Partition Map area that goes in front of a partition of the given
 * byte size. The area holds a 512-byte driver descriptor, two 512-byte partition entries and zero
 * padding. The first entry covers the map itself in blocks 1 to 63, and the second places the data
 * partition at block 64, just past the 64 × 512 bytes written here. write and getTotalSize run the
 * same size check, so the map is either both written and counted, or, after a logged message,
 * neither.
 */
package com.install4j.stream.dmg.hfs;

import com.melmedor.ProgressListener;
import com.install4j.stream.TarReader;

import java.io.DataOutput;
import java.io.IOException;

public class ApplePartitionMap {
    private static final int PARTITION_MAP_BLOCK_SIZE = 32768;
    private static final int BLOCK_SIZE = 512;
    private static final int DRIVER_BLOCK_TYPE = 1;
    private static final int PARTITION_MAP_TYPE = 2;
    private static final int PARTITION_MAP_ENTRY_SIZE = 16;
    private static final int PARTITION_NAME_LENGTH = 32;
    private static final long MAX_UNSIGNED_INT = 4294967295L;
    private static final int PARTITION_ENTRY_COUNT = 2;

    private final long partitionSize;
    private final ProgressListener logger;

    public ApplePartitionMap(long partitionSize, ProgressListener logger) {
        this.partitionSize = partitionSize;
        this.logger = logger;
    }

    public void write(DataOutput out) throws IOException {
        if (!isValidSize()) {
            return;
        }

        writeDriverDescriptor(out);
        writePartitionEntry(out, 1, 63L, "Apple", "Apple_partition_map", 3);
        writePartitionEntry(out, 64, this.partitionSize / 512L, "disk image", "Apple_HFS", 51);
        // Pads the three 512-byte blocks already written out to the full area: 32768 - 3 × 512 =
        // 31232 bytes.
        TarReader.writeZeros(out, (31232));
    }

    private boolean isValidSize() {
        if (partitionSize % 512L != 0L) {
            this.logger.info("No Apple Partition Map used: Partition size must be a multiple of 512");
            return false;
        }

        // 2199023255040 is 4294967295 × 512, the largest byte count whose 512-byte block count
        // fits an unsigned 32-bit field; the map area itself is part of the checked size.
        if (partitionSize + 32768L > 2199023255040L) {
            this.logger.info("No Apple Partition Map used: Partition larger than  2199023255040 bytes: " + (partitionSize + 32768L));
            return false;
        }

        return true;
    }

    private void writeDriverDescriptor(DataOutput out) throws IOException {
        out.writeShort(17746);
        out.writeShort(512);
        // Block count of the whole disk with the map included; e.g. a 1048576-byte partition gives
        // (1048576 + 32768) / 512 = 2112. The size check keeps this within 32 bits.
        out.writeInt((int) ((this.partitionSize + 32768L) / 512L));
        TarReader.writeZeros(out, (504));
    }

    private void writePartitionEntry(DataOutput out, int startBlock, long sizeInBlocks, String partitionName, String partitionType, int statusFlags) throws IOException {
        out.writeShort(20557);
        out.writeShort(0);
        out.writeInt(2);
        out.writeInt(startBlock);
        out.writeInt((int) sizeInBlocks);
        HfsUtil.writeFixedString(out, partitionName, 32);
        HfsUtil.writeFixedString(out, partitionType, 32);
        out.writeInt(0);
        out.writeInt((int) sizeInBlocks);
        out.writeInt(statusFlags);
        // Each entry totals 512 bytes, 92 bytes of fields plus 420 zeros.
        TarReader.writeZeros(out, (420));
    }

    public long getTotalSize() {
        if (isValidSize()) {
            return this.partitionSize + 32768L;
        } else {
            return this.partitionSize;
        }
    }
}
