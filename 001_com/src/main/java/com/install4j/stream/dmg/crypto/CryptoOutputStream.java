package com.install4j.stream.dmg.crypto;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.install4j.archive.dmg.DmgSignatureHandler;
import com.install4j.archive.image.compression.CompressionType;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the data of a disk image as a UDIF image (.dmg): the data fork holds the image in chunks
 * of at most 512 sectors, zlib compressed for {@link CompressionType#ZLIB}, stored as written
 * otherwise; the XML property list after it holds one chunk table ("mish" block in a "blkx"
 * resource) per partition of the Apple partition map the image starts with (one for the whole
 * image without a map); the 512-byte "koly" trailer at the end points at both and holds their
 * CRC32 checksums and the sector count. With a signer, the data fork and the property list pass
 * through the signer's digest and their signature stands between the property list and the
 * trailer. Closing writes the tables and the trailer and closes the target.
 */
public class CryptoOutputStream extends OutputStream {
    private static final int SECTOR_SIZE = 512;
    private static final int CHUNK_SECTORS = 512;
    private static final int CHUNK_RAW = 1;
    private static final int CHUNK_ZLIB = 0x80000005;
    private static final int CHUNK_END = 0xFFFFFFFF;
    private static final int CHECKSUM_CRC32 = 2;

    private final OutputStream target;
    private final OutputStream stored;
    private final DmgSignatureHandler signer;
    private final Deflater deflater;
    private final byte[] buffer = new byte[CHUNK_SECTORS * SECTOR_SIZE];
    private final byte[] deflated = new byte[65536];
    private final CRC32 storedCrc = new CRC32();
    private int bufferLength;
    private long sector;
    private List<Partition> partitions;
    private long storedLength;
    private boolean closed;

    public CryptoOutputStream(OutputStream out, CompressionType compressionType, DmgSignatureHandler signer) throws IOException {
        this.target = out;
        this.signer = signer;
        this.stored = new FilterOutputStream(signer != null ? signer.wrap(out) : out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                storedCrc.update(b, off, len);
                storedLength += len;
            }
        };
        deflater = compressionType == CompressionType.ZLIB ? new Deflater(Deflater.DEFAULT_COMPRESSION) : null;
    }

    @Override
    public void write(int b) throws IOException {
        buffer[bufferLength++] = (byte) b;
        if (bufferLength == buffer.length) {
            writeChunks();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int count = Math.min(len, buffer.length - bufferLength);
            System.arraycopy(b, off, buffer, bufferLength, count);
            bufferLength += count;
            off += count;
            len -= count;
            if (bufferLength == buffer.length) {
                writeChunks();
            }
        }
    }

    /**
     * Writes the buffered sectors (the last one padded with zeros) as chunks, one chunk per
     * partition they fall in. The partitions are read from the first buffer.
     */
    private void writeChunks() throws IOException {
        if (partitions == null) {
            partitions = readPartitions();
        }
        int sectors = (bufferLength + SECTOR_SIZE - 1) / SECTOR_SIZE;
        Arrays.fill(buffer, bufferLength, sectors * SECTOR_SIZE, (byte) 0);
        int first = 0;
        while (first < sectors) {
            int index = partitions.size() - 1;
            while (partitions.get(index).start > sector + first) {
                index--;
            }
            Partition partition = partitions.get(index);
            long end = index + 1 < partitions.size() ? partitions.get(index + 1).start : Long.MAX_VALUE;
            int count = (int) Math.min(sectors - first, end - sector - first);
            int off = first * SECTOR_SIZE;
            int len = count * SECTOR_SIZE;
            partition.crc.update(buffer, off, len);
            long offset = storedLength;
            if (deflater != null) {
                deflater.setInput(buffer, off, len);
                deflater.finish();
                while (!deflater.finished()) {
                    stored.write(deflated, 0, deflater.deflate(deflated));
                }
                deflater.reset();
            } else {
                stored.write(buffer, off, len);
            }
            partition.chunks.add(new long[] {deflater != null ? CHUNK_ZLIB : CHUNK_RAW, sector + first - partition.start, count, offset, storedLength - offset});
            partition.end = storedLength;
            first += count;
        }
        sector += sectors;
        bufferLength = 0;
    }

    /**
     * The driver descriptor block and the entries of the Apple partition map (see ApplePartitionMap)
     * give the partitions; an image without the map is one partition.
     */
    private List<Partition> readPartitions() {
        List<Partition> result = new ArrayList<>();
        ByteBuffer image = ByteBuffer.wrap(buffer);
        if (bufferLength >= 2 * SECTOR_SIZE && image.getShort(0) == 0x4552 && image.getShort(SECTOR_SIZE) == 0x504D) {
            result.add(new Partition("Driver Descriptor Map (DDM : 0)", 0));
            int count = image.getInt(SECTOR_SIZE + 4);
            for (int i = 1; i <= count; i++) {
                int entry = i * SECTOR_SIZE;
                result.add(new Partition(readName(entry + 16) + " (" + readName(entry + 48) + " : " + i + ")", image.getInt(entry + 8) & 0xFFFFFFFFL));
            }
            result.sort(Comparator.comparingLong(partition -> partition.start));
        } else {
            result.add(new Partition("whole disk (Apple_HFS : 0)", 0));
        }
        return result;
    }

    private String readName(int offset) {
        int length = 0;
        while (length < 32 && buffer[offset + length] != 0) {
            length++;
        }
        return new String(buffer, offset, length, StandardCharsets.US_ASCII);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            writeChunks();
            long dataForkLength = storedLength;
            int dataForkChecksum = (int) storedCrc.getValue();

            NSDictionary[] blkx = new NSDictionary[partitions.size()];
            CRC32 masterCrc = new CRC32();
            for (int i = 0; i < partitions.size(); i++) {
                Partition partition = partitions.get(i);
                long sectorCount = (i + 1 < partitions.size() ? partitions.get(i + 1).start : sector) - partition.start;
                ByteBuffer mish = ByteBuffer.allocate(204 + 40 * (partition.chunks.size() + 1));
                mish.putInt(0x6D697368).putInt(1).putLong(partition.start).putLong(sectorCount).putLong(0).putInt(CHUNK_SECTORS + 8).putInt(i - 1);
                mish.position(64);
                mish.putInt(CHECKSUM_CRC32).putInt(32).putInt((int) partition.crc.getValue());
                mish.position(200);
                mish.putInt(partition.chunks.size() + 1);
                for (long[] chunk : partition.chunks) {
                    mish.putInt((int) chunk[0]).putInt(0).putLong(chunk[1]).putLong(chunk[2]).putLong(chunk[3]).putLong(chunk[4]);
                }
                mish.putInt(CHUNK_END).putInt(0).putLong(sectorCount).putLong(0).putLong(partition.end).putLong(0);
                // the master checksum is the CRC32 of the partitions' checksums
                masterCrc.update(mish.array(), 72, 4);

                blkx[i] = new NSDictionary();
                blkx[i].put("Attributes", "0x0050");
                blkx[i].put("CFName", partition.name);
                blkx[i].put("Data", new NSData(mish.array()));
                blkx[i].put("ID", String.valueOf(i - 1));
                blkx[i].put("Name", partition.name);
            }
            NSDictionary resources = new NSDictionary();
            resources.put("blkx", new NSArray(blkx));
            NSDictionary plist = new NSDictionary();
            plist.put("resource-fork", resources);
            byte[] xml = plist.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
            stored.write(xml, 0, xml.length);
            stored.flush();

            // the signature is not part of the signed data, so it goes to the target directly
            byte[] signature = signer != null ? signer.sign(storedLength) : new byte[0];
            target.write(signature);

            UUID segmentId = UUID.randomUUID();
            ByteBuffer koly = ByteBuffer.allocate(512);
            koly.putInt(0, 0x6B6F6C79).putInt(4, 4).putInt(8, 512).putInt(12, 1);
            koly.putLong(32, dataForkLength);
            koly.putInt(56, 1).putInt(60, 1).putLong(64, segmentId.getMostSignificantBits()).putLong(72, segmentId.getLeastSignificantBits());
            koly.putInt(80, CHECKSUM_CRC32).putInt(84, 32).putInt(88, dataForkChecksum);
            koly.putLong(216, dataForkLength).putLong(224, xml.length);
            if (signature.length > 0) {
                koly.putLong(296, storedLength).putLong(304, signature.length);
            }
            koly.putInt(352, CHECKSUM_CRC32).putInt(356, 32).putInt(360, (int) masterCrc.getValue());
            koly.putInt(488, 1).putLong(492, sector);
            target.write(koly.array());
        } finally {
            if (deflater != null) {
                deflater.end();
            }
            target.close();
        }
    }

    private static class Partition {
        private final String name;
        private final long start;
        private final CRC32 crc = new CRC32();
        private final List<long[]> chunks = new ArrayList<>();
        private long end;

        private Partition(String name, long start) {
            this.name = name;
            this.start = start;
        }
    }
}
