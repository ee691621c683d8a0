/*
 * Adds or replaces an Authenticode signature in a Windows PE executable, in place. sign opens the
 * file read-write, cuts off any earlier signature, and digests every byte except the checksum
 * field and the header entry that holds the signature's position and length. It then appends the
 * padded signature, points that entry at it, and rewrites the checksum computed by
 * computeChecksum. main sets this up from command-line arguments and system properties.
 */
package com.install4j.signing.windows;

import com.welneria.internal.io.StreamUtil;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.melmedor.core.NameCheckException;
import com.install4j.authenticode.AuthenticodeSigner;
import com.install4j.authenticode.CommandDigestSigner;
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

public class PE32Signer extends PE32Handler {

    /**
     * Two timestamp servers separated by a semicolon, used by main when no timestamp URL is
     * configured.
     */
    public static final String TIMESTAMP_URL = "http://timestamp.digicert.com;http://timestamp.globalsign.com/?signature=sha2";

    /**
     * Collects the digest updates made by sign and produces the signature bytes from them.
     */
    private final AuthenticodeSigner signer;

    public PE32Signer(CertificateSource context, DigestAlgorithm digestAlgorithm, boolean commercialSigning, TimestampClient timestampingService, @NotNull BuildLogger progressListener, boolean signAllCerts) throws CertificateAccessException {
        this.signer = new AuthenticodeSigner(context, digestAlgorithm, commercialSigning, timestampingService, progressListener, signAllCerts);
    }

    public void sign(File outFile) throws IOException, CertificateAccessException, BuildException {
        try (RandomAccessFile file = new RandomAccessFile(outFile, "rw")) {
            int originalOffset = initRaFile(file);
            // PE32+ headers are longer, so every later header offset is shifted by 16 for them.
            int rvaDiff = isPe32Plus() ? 16 : 0;
            // truncate the file at the offset of an existing signature
            file.seek(originalOffset + 152 + rvaDiff);
            long securityOffset = readUnsignedInt();
            // Zero means the file has no signature yet, so nothing is cut off; otherwise the new
            // signature replaces the old one instead of being added after it.
            if (securityOffset > 0) {
                file.setLength(securityOffset);
            }
            file.seek(0);
            // Digests everything from the file start up to the checksum field, so afterwards the
            // file pointer sits on that field.
            signer.updateDigest(readBytes(originalOffset + 88));
            long checkSumPos = file.getFilePointer();
            // The checksum is left out of the digest because it is rewritten after signing.
            file.skipBytes(4);
            signer.updateDigest(readBytes(60 + rvaDiff));
            // Since 88 + 4 + 60 + rvaDiff equals 152 + rvaDiff, these 8 bytes are the same entry
            // read before and rewritten below, and they change once the signature is added.
            file.skipBytes(8);
            byte[] buffer = new byte[65536];
            // Digests the rest of the file in chunks of up to 64 KiB; a read may return fewer
            // bytes than the buffer holds.
            while (file.getFilePointer() < file.length()) {
                int read = file.read(buffer);
                if (read > 0) {
                    signer.updateDigest(buffer, 0, read);
                }
            }
            // Pads the file to a multiple of 8 with zeros, for example from 1003 to 1008 bytes,
            // giving 5 padding bytes that are digested and written.
            int padding = (int) (StreamUtil.alignUp(file.length(), 8L) - file.length());
            if (padding > 0) {
                byte[] paddingBuffer = new byte[padding];
                signer.updateDigest(paddingBuffer);
                file.write(paddingBuffer);
            }
            byte[] signature = signer.sign(false, null);
            // The record written is a 4-byte length, then the four bytes {0, 2, 2, 0}, then the
            // signature and zero padding; for a 1500-byte signature the padded length is 1504 and
            // the stored length is 1512.
            int paddedLength = StreamUtil.alignUp(signature.length, 8);
            long signaturePosition = file.getFilePointer();
            writeInt(paddedLength + 8);
            file.write(new byte[]{0, 2, 2, 0});
            file.write(signature);
            if (paddedLength - signature.length > 0) {
                file.write(new byte[paddedLength - signature.length]);
            }
            // Returns to the entry to record where the signature starts and how long the record
            // is.
            file.seek(originalOffset + 152 + rvaDiff);
            if (signaturePosition > MAX_UNSIGNED_INT) {
                throw new NameCheckException("Signature position is larger than 4 GB and cannot be written to the file. Please use external data files.");
            }
            writeUnsignedInt(signaturePosition);
            writeInt(paddedLength + 8);
            // Computed last because the checksum covers every byte written above, including the
            // entry just updated.
            long checkSum = computeChecksum(file.getChannel(), checkSumPos);
            file.seek(checkSumPos);
            writeUnsignedInt(checkSum);
        }
    }

    // PE image checksum; the four bytes of the checksum field itself count as zero
    private static long computeChecksum(FileChannel channel, long checkSumPos) throws IOException {
        // The position must be positive and even, because the sum runs over 2-byte words and
        // zeroes the two words at checkSumPos and checkSumPos + 2.
        if (checkSumPos <= 0 || (checkSumPos & 1) == 1) {
            throw new IllegalArgumentException("Invalid checksum position");
        }
        long fileLength = channel.size();
        channel.position(0);
        ByteBuffer buffer = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        long offset = 0;
        while (true) {
            buffer.clear();
            int read = channel.read(buffer);
            if (read == -1) {
                break;
            } else if ((read & 1) == 1 && channel.position() != fileLength) {
                channel.position(channel.position() - 1);
                buffer.position(buffer.position() - 1);
                read--;
            }
            if (read == 0) {
                continue;
            }
            buffer.flip();
            int numShorts = read / 2;
            for (int k = 0; k < numShorts; k++) {
                int val = buffer.getShort() & 0xffff;
                // The checksum field is counted as zero whatever it holds now, so an old value
                // does not affect the result.
                if (offset == checkSumPos || offset == checkSumPos + 2) {
                    val = 0;
                }
                sum += val;
                // Folds the carry above 16 bits back into the low 16 bits after each word; for
                // example 0x1FFFE becomes 0xFFFF.
                sum = ((sum & 0xffff) + (sum >> 16)) & 0xffff;
                offset += 2;
            }
        }
        sum = ((sum & 0xffff) + (sum >> 16)) & 0xffff;
        // Adds the number of bytes summed; a 1024-byte file adds 1024 to the folded sum.
        sum += offset;
        sum &= 0xffffffffL;
        return sum;
    }

    /**
     * Largest value that fits in the 32-bit field that holds the signature position.
     */
    private static final long MAX_UNSIGNED_INT = 4294967295L;

    /**
     * args[0] is the keystore file, args[1] is passed on to CommandDigestSigner and args[2] is the
     * executable that is signed in place. Timestamp URL, digest and commercial signing come from
     * system properties.
     */
    public static void main(String[] args) throws CertificateAccessException, IOException, CertificateLoadException, BuildException {
        // Set before any network use, so the timestamp requests in this process see it.
        System.setProperty("install4j.noWinInetConnection", "true");
        String timestampUrl = System.getProperty("install4j.timestampUrl", TIMESTAMP_URL);
        boolean commercialSigning = Boolean.getBoolean("install4j.commercialSigning");
        DigestAlgorithm winDigest = DigestAlgorithm.fromDisplayName(System.getProperty("install4j.winDigest", DigestAlgorithm.SHA2.getDisplayName()));
        // Keystore and argument come from args[0] and args[1], with the current directory as the
        // base directory.
        CommandDigestSigner context = new CommandDigestSigner(new File(args[0]), args[1], true, new File(".").getAbsoluteFile(), (s, o) -> o, () -> BuildLogger.DEFAULT);
        try {
            TimestampClient timestampingService = new TimestampClient(timestampUrl, 10, 3);
            PE32Signer pe32Signer = new PE32Signer(context, winDigest, commercialSigning, timestampingService, BuildLogger.DEFAULT, false);
            pe32Signer.sign(new File(args[2]));
        } finally {
            context.terminateBatchProcesses();
        }
    }
}
