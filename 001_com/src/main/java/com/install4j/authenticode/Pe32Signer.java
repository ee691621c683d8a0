/*
 * Writes an Authenticode signature into a PE32 or PE32+ executable in place. signFile truncates
 * any existing certificate table and streams the bytes the Authenticode hash covers into signer.
 * It then appends the signed blob as a certificate table and points the certificate-table
 * directory entry at it. Last, computePeChecksum recomputes the header checksum. The order matters
 * because the directory entry and the checksum must describe the final file. main connects the
 * signer to a command-based certificate source so it can run on its own.
 */
package com.install4j.authenticode;

import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.TimestampClient;
import com.install4j.runtime.installer.platform.win32.PE32Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.jetbrains.annotations.NotNull;

public class Pe32Signer extends PE32Handler {
    /**
     * Default timestamp server list used by main: two URLs separated by a semicolon. The
     * install4j.timestampUrl property overrides it.
     */
    public static final String TIMESTAMP_URL = "http://timestamp.digicert.com;http://timestamp.globalsign.com/?signature=sha2";

    /**
     * 4294967295, the largest value a 32-bit unsigned directory field can hold.
     */
    private static final long UNSIGNED_INT_MAX = ((long)Integer.MAX_VALUE) * 2 + 1;

    private final AuthenticodeSigner signer;

    public Pe32Signer(CertificateSource certificateSource, DigestAlgorithm digestAlgorithm, boolean isCommercial, TimestampClient timestampClient, @NotNull BuildLogger buildLogger, boolean explainCertificateFailure) throws CertificateAccessException {
        signer = new AuthenticodeSigner(certificateSource, digestAlgorithm, isCommercial, timestampClient, buildLogger, explainCertificateFailure);
    }

    public void signFile(File file) throws IOException, CertificateAccessException, BuildException {
        try (RandomAccessFile raFile = new RandomAccessFile(file, "rw")) {
            final int peHeaderOffset = initRaFile(raFile);

            final int offsetDiff;
            // The PE32+ optional header is 16 bytes longer before the data directories. The
            // certificate table entry therefore sits at peHeaderOffset + 168 instead of + 152
            // (4-byte signature, 20-byte file header, 128 bytes into the optional header).
            if (isPe32Plus()) {
                offsetDiff = 16;
            } else {
                offsetDiff = 0;
            }

            raFile.seek(peHeaderOffset + 152 + offsetDiff);
            long oldSignatureOffset = readUnsignedInt();

            // A nonzero offset means a certificate table already exists. Cutting the file there
            // drops it, so hashing starts from unsigned content. Zero leaves the length unchanged.
            if (oldSignatureOffset > 0) {
                raFile.setLength(oldSignatureOffset);
            }

            raFile.seek(0);

            // Hashes everything before the checksum at peHeaderOffset + 88. The hash excludes the
            // checksum and the certificate table entry; the next 60 + offsetDiff bytes run from 92
            // up to that entry at 152.
            signer.updateDigest(readBytes(peHeaderOffset + 88));
            // Remembered so computePeChecksum can treat these four bytes as zero and the result
            // can be written back here.
            final long checkSumOffset = raFile.getFilePointer();
            // skip checksum
            raFile.skipBytes(4);

            // remaining optional header fields up to the certificate table entry
            signer.updateDigest(readBytes(60 + offsetDiff));

            // skip certificate table entry
            raFile.skipBytes(8);

            final byte[] blockData = new byte[65536];
            // Hashes everything after the certificate table entry, in 64 KB chunks, up to the
            // possibly truncated end of file.
            while (raFile.getFilePointer() < raFile.length()) {
                final int read = raFile.read(blockData);
                if (read > 0) {
                    signer.updateDigest(blockData, 0, read);
                }
            }

            // align to eight byte
            final int remainder = (int)(ExcludeMatcher.roundUpToMultiple(raFile.length(), 8L) - raFile.length());
            // The zero padding is both hashed and written, so the hash matches the file and the
            // table starts on an eight-byte boundary. For a length of 1005, remainder is 3.
            if (remainder > 0) {
                byte[] align = new byte[remainder];
                signer.updateDigest(align);
                raFile.write(align);
            }

            final byte[] signatureData = signer.sign(false, null);
            // Example: a 1001-byte signature pads to 1008. The WIN_CERTIFICATE length written next
            // is then 1016, followed by 7 trailing zero bytes.
            final int paddedLength = ExcludeMatcher.roundUpToMultiple(signatureData.length, 8);

            long dataOffset = raFile.getFilePointer();
            writeInt(paddedLength + 8);
            // Little-endian wRevision 0x0200 and wCertificateType 0x0002, the revision 2 PKCS#7
            // signed-data header.
            raFile.write(new byte[]{0, 2, 2, 0});
            raFile.write(signatureData);
            if (paddedLength - signatureData.length > 0) {
                raFile.write(new byte[paddedLength - signatureData.length]);
            }

            // Rewrites the directory entry: the table's file offset, then its total size including
            // the 8-byte header.
            raFile.seek(peHeaderOffset + 152 + offsetDiff);
            if (dataOffset > UNSIGNED_INT_MAX) {
                throw new BuildException("Signature position is larger than 4 GB and cannot be written to the file. Please use external data files.");
            }
            writeUnsignedInt(dataOffset);
            writeInt(paddedLength + 8);

            long checksum = computePeChecksum(raFile.getChannel(), checkSumOffset);

            raFile.seek(checkSumOffset);
            writeUnsignedInt(checksum);
        }
    }

    /** Computes the PE checksum of the file.
     * @param channel the channel
     * @param checksumOffset the offset of the stored checksum
     * @return the created checksum
     * @throws IOException if there is an error reading the channel
     */
    private static long computePeChecksum(FileChannel channel, long checksumOffset) throws IOException {
        if (checksumOffset <= 0 || (checksumOffset & 1) == 1) throw new IllegalArgumentException("Invalid checksum position");

        final long size = channel.size();
        channel.position(0);
        final ByteBuffer buffer = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);

        long sum = 0;
        long position = 0;
        while (true) {
            buffer.clear();
            int lengthRead = channel.read(buffer);
            if (lengthRead == -1) {
                break;
            }
            // An odd read that is not at end of file drops its last byte and rewinds the channel,
            // keeping every word on an even file offset.
            if ((lengthRead & 1) == 1 && channel.position() != size) {
                channel.position(channel.position() - 1);
                buffer.position(buffer.position() - 1);
                lengthRead--;
            }
            if (lengthRead == 0) {
                continue;
            }
            buffer.flip();
            int words = lengthRead / 2;
            for (int i=0; i<words; i++) {
                int part = buffer.getShort() & 0xFFFF;
                if (position == checksumOffset || position == checksumOffset +2) {
                    part = 0; // the stored checksum counts as zero
                }
                sum = sum + part;
                // Folds the carry back into 16 bits. For example, 0xFFFF + 0x0002 = 0x10001, which
                // becomes 0x0001 + 1 = 0x0002.
                long carry = sum >> 16;
                sum = (sum & 0xFFFF) + carry;
                sum = sum & 0xFFFF;

                position += 2;
            }
        }
        sum = ((sum & 0xFFFF) + (sum >> 16)) & 0xFFFF;
        // position now equals the number of bytes summed, which the PE checksum adds to the folded
        // sum.
        sum = (sum + position) & 0xFFFFFFFFL;
        return sum;
    }

    /**
     * args[0] and args[1] configure the command-based certificate source, and args[2] is the
     * executable to sign. Signing options come from system properties.
     */
    public static void main(String[] args) throws CertificateAccessException, IOException, CertificateLoadException, BuildException {
        System.setProperty("install4j.noWinInetConnection", "true");
        String timestampUrl = System.getProperty("install4j.timestampUrl", TIMESTAMP_URL);
        // Boolean.getBoolean is true only when the property holds the string true, ignoring case.
        boolean commercial = Boolean.getBoolean("install4j.commercialSigning");
        final DigestAlgorithm digestAlgorithm = com.install4j.certificates.DigestAlgorithm.fromDisplayName(System.getProperty("install4j.winDigest", DigestAlgorithm.SHA2.getDisplayName()));
        CommandDigestSigner certSource = new CommandDigestSigner(
                new File(args[0]),
                args[1],
                true,
                new File(".").getAbsoluteFile(),
                (key, value) -> value,
                () -> BuildLogger.DEFAULT);
        try {
            TimestampClient timestampClient = new TimestampClient(timestampUrl, 10, 3);
            new Pe32Signer(certSource, digestAlgorithm, commercial, timestampClient, BuildLogger.DEFAULT, false).signFile(new File(args[2]));
        } finally {
            // Runs even when signing throws, so batch processes started by the certificate source
            // are shut down.
            certSource.terminateBatchProcesses();
        }
    }
}
