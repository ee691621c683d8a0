/*
 * Builds and serializes a Mach-O code-signing code directory. It holds a header, a NUL-terminated
 * identifier and team ID, special-slot digests, then per-page code digests. Callers add
 * special-slot digests, then either hash code pages from a buffer or supply one precomputed
 * unpaged digest. size() can be asked before any code digest exists, so space can be reserved from
 * the code limit alone. writeTo then emits the big-endian layout, with optional header fields
 * chosen by the format version. setCodeLimit raises that version automatically when the limit
 * needs 64 bits.
 */
package com.install4j.codesign.apple.blob;

import com.install4j.certificates.DigestAlgorithm;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeDirectory implements SigningMode {

    public static final int FLAGS_NONE = 0;
    public static final int DEFAULT_PAGE_SIZE = 4096;

    /**
     * 2^32 - 1 (4294967295) is the largest code limit that fits the 32-bit header field; larger
     * limits go into the 64-bit field instead.
     */
    private static final long UINT32_MAX = (2L << 31) - 1L;
    public static final int VERSION_2 = 2;

    public static final int PAGE_SIZE_64K = 65536;

    public static final int CODE_DIRECTORY_MAGIC = 0xFADE0C02;

    private final byte[] identifierBytes;
    private final byte[] teamIdBytes;

    /**
     * Code digests in page order, numbered from 1. The list stays empty until addCodePages or
     * setUnpagedData runs, which lets size() estimate them instead.
     */
    private final List<DigestEntry> codeHashes = new ArrayList<>();
    private final TreeSet<DigestEntry> specialHashes = new TreeSet<>();
    /**
     * Highest special slot number added. size() and writeTo reserve this many special digests and
     * zero-fill the slots never added.
     */
    private int maxSpecialSlot = 0;

    private long codeLimit;
    private final int pageShift;

    /**
     * Not final, because setCodeLimit may raise it to CODE_LIMIT_64.
     */
    private CodeDirectoryVersion version;
    private int flags;

    private final DigestAlgorithm digestAlgorithm;

    /**
     * These three values are written only when the version is EXEC_SEGMENT or later.
     */
    private long execSegBase;
    private long execSegLimit;
    private long execSegFlags;

    public CodeDirectory(@NotNull String identifier, @NotNull String teamId, @Nullable CodeDirectoryVersion version, int pageShift, DigestAlgorithm digestAlgorithm) {
        this.pageShift = pageShift;
        this.digestAlgorithm = digestAlgorithm;
        this.identifierBytes = toNullTerminated(identifier);
        if (version != null) {
            this.version = version;
        } else {
            this.version = CodeDirectoryVersion.EXEC_SEGMENT;
        }
        // The team ID becomes an empty array when blank or when the version predates TEAM_ID,
        // because such headers have no team offset field. size() and writeTo then count no bytes
        // for it.
        this.teamIdBytes = teamId.isEmpty() || this.version.versionCode < CodeDirectoryVersion.TEAM_ID.versionCode ? new byte[0] : toNullTerminated(teamId);
    }

    public void setExecSegment(long execSegBase, long execSegLimit, long execSegFlags) {
        this.execSegBase = execSegBase;
        this.execSegLimit = execSegLimit;
        this.execSegFlags = execSegFlags;
    }

    private static byte[] toNullTerminated(@NotNull String string) {
        // A NUL is appended before UTF-8 encoding so the string ends terminated inside the blob;
        // for example, "ab" becomes 3 bytes.
        return (string + "\0").getBytes(StandardCharsets.UTF_8);
    }

    public void addSpecialSlot(@NotNull SlotType slotType, ByteBuffer special) {
        DigestEntry digestEntry = new DigestEntry(slotType.getValue(), digestAlgorithm, special);
        specialHashes.add(digestEntry);
        // Keeps the maximum, not the count: adding only slot 5 still reserves slots 1 to 5.
        if (slotType.getValue() > maxSpecialSlot) {
            maxSpecialSlot = slotType.getValue();
        }
    }

    public void setCodeLimit(long codeLimit) {
        this.codeLimit = codeLimit;
        // The version is only ever raised, never lowered, so writeTo always has the 64-bit field
        // when the limit exceeds UINT32_MAX.
        if (codeLimit > UINT32_MAX && version.versionCode < CodeDirectoryVersion.CODE_LIMIT_64.versionCode) {
            version = CodeDirectoryVersion.CODE_LIMIT_64;
        }
    }

    public void addCodePages(ByteBuffer bufferedBuffer) {
        // The buffer's limit becomes the code limit, so the caller sets the limit to the end of
        // the code to hash.
        setCodeLimit(bufferedBuffer.limit());
        codeHashes.clear();
        // pageShift 0 means unpaged: one digest over the whole buffer, stored at slot 1.
        if(pageShift == 0) {
            codeHashes.add(new DigestEntry(1, digestAlgorithm, bufferedBuffer));
        } else {
            int pageSize = pageSize();
            // Starting from limit 0, each pass moves the limit forward one page, clamped to
            // codeLimit. For example, codeLimit 10000 with 4096-byte pages gives limits 4096, 8192
            // and 10000, so digests 1 to 3. The do-while adds one entry even when codeLimit is 0.
            bufferedBuffer.limit(0);
            do {
                // ensure we don't read beyond the end of the code
                bufferedBuffer.limit((int) Math.min(codeLimit, bufferedBuffer.limit() + pageSize));
                codeHashes.add(new DigestEntry(codeHashes.size() + 1, digestAlgorithm, bufferedBuffer));
            } while (bufferedBuffer.limit() < codeLimit);
        }
    }

    public int pageSize() {
        // pageShift 12 gives 4096; 0 gives Integer.MAX_VALUE, marking an unpaged directory.
        return pageShift == 0 ? Integer.MAX_VALUE : 1 << pageShift;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Records one digest computed elsewhere over codeLimit64 bytes. It throws
     * UnsupportedOperationException unless pageShift is 0.
     */
    public void setUnpagedData(long codeLimit64, byte[] digest) {
        setCodeLimit(codeLimit64);
        codeHashes.clear();
        if (pageShift != 0) {
            throw new UnsupportedOperationException("can only be called with pageSize == 0");
        }
        codeHashes.add(new DigestEntry(1, digestAlgorithm, null).setDigest(digest));
    }

    public DigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Special slots are counted up to maxSpecialSlot, gaps included, to match the zero-filled
     * entries writeTo emits.
     */
    @Override
    public int size() {
        int size = headerSize() + identifierBytes.length + teamIdBytes.length + digestAlgorithm.getDigestLength() * (codeHashes.size() + maxSpecialSlot);
        // Before any code digests exist, this reserves room for the ones still to come. Unpaged
        // code gets one digest; paged code gets ceil(codeLimit / pageSize), e.g. (10000 + 4095) /
        // 4096 = 3 pages.
        if(codeHashes.isEmpty() && codeLimit > 0) {
            if(pageShift == 0) {
                size += digestAlgorithm.getDigestLength();
            } else {
                int pageSize = pageSize();
                size += (int) (digestAlgorithm.getDigestLength() * ((codeLimit + pageSize - 1) / pageSize));
            }
        }
        return size;
    }

    private int headerSize() {
        // The base is 12 fixed 32-bit words (48 bytes), and each later version appends its fields.
        // For example, EXEC_SEGMENT gives 48 + 4 + 12 + 24 = 88 bytes, matching what writeTo emits
        // for that version.
        int result = 12 * 4;
        if (version.versionCode >= CodeDirectoryVersion.TEAM_ID.versionCode) {
            result += 4;
        }
        if (version.versionCode >= CodeDirectoryVersion.CODE_LIMIT_64.versionCode) {
            result += 4 * 3;
        }
        if (version.versionCode >= CodeDirectoryVersion.EXEC_SEGMENT.versionCode) {
            result += 6 * 4;
        }
        if (version.versionCode >= CodeDirectoryVersion.RUNTIME_AND_PRE_ENCRYPTED.versionCode) {
            result += 2 * 4;
        }
        return result;
    }

    @Override
    public void writeTo(DataOutput dataOutput) throws IOException {
        dataOutput.writeInt(CODE_DIRECTORY_MAGIC);
        // The length field covers the whole blob, from header to last digest.
        dataOutput.writeInt(size());
        dataOutput.writeInt(version.versionCode);
        dataOutput.writeInt(flags);
        // Hash offset: the code digests come last, so this is size minus their total length; the
        // special digests end right before it.
        dataOutput.writeInt(size() - codeHashes.size() * digestAlgorithm.getDigestLength());
        // Identifier offset: the identifier starts right after the header.
        dataOutput.writeInt(headerSize());
        dataOutput.writeInt(maxSpecialSlot);
        dataOutput.writeInt(codeHashes.size());
        long codeLimitLarge = 0;
        // Above UINT32_MAX the 32-bit field gets -1 and the real limit goes to the 64-bit field.
        // Otherwise the 64-bit field is written as 0.
        if (codeLimit > UINT32_MAX) {
            dataOutput.writeInt(-1);
            codeLimitLarge = codeLimit;
        } else {
            dataOutput.writeInt((int) codeLimit);
        }
        dataOutput.writeByte(digestAlgorithm.getDigestLength());
        dataOutput.writeByte(digestTypeCode());
        dataOutput.writeByte(0);
        dataOutput.writeByte(pageShift);
        dataOutput.writeInt(0); // spare 2
        dataOutput.writeInt(0); // scatterOffset

        if (version.versionCode >= CodeDirectoryVersion.TEAM_ID.versionCode) {
            // The team offset points just past the identifier, or is 0 when there is no team ID.
            dataOutput.writeInt(teamIdBytes.length > 0 ? (headerSize() + identifierBytes.length) : 0);
        }
        if (version.versionCode >= CodeDirectoryVersion.CODE_LIMIT_64.versionCode) {
            dataOutput.writeInt(0);
            dataOutput.writeLong(codeLimitLarge);
        }
        if (version.versionCode >= CodeDirectoryVersion.EXEC_SEGMENT.versionCode) {
            dataOutput.writeLong(execSegBase);
            dataOutput.writeLong(execSegLimit);
            dataOutput.writeLong(execSegFlags);
        }
        if (version.versionCode >= CodeDirectoryVersion.RUNTIME_AND_PRE_ENCRYPTED.versionCode) {
            dataOutput.writeInt(0); // runtime
            dataOutput.writeInt(0); // pre-encypted offset
        }
        dataOutput.write(identifierBytes);
        dataOutput.write(teamIdBytes);
        // Indexed by slot number minus one.
        byte[][] specialEntries = new byte[maxSpecialSlot][];
        for (DigestEntry specialHash : specialHashes) {
            specialEntries[specialHash.getOrder() - 1] = specialHash.getDigest();
        }
        // Written highest slot first, so slot n ends n digests before the hash offset. For
        // example, slots 2 and 5 give 5, zero, zero, 2, zero.
        for (int i = specialEntries.length - 1; i >= 0; i--) {
            byte[] specialEntry = specialEntries[i];
            if (specialEntry == null) {
                specialEntry = new byte[digestAlgorithm.getDigestLength()];
            }
            dataOutput.write(specialEntry);
        }
        for (DigestEntry codeHash : this.codeHashes) {
            dataOutput.write(codeHash.getDigest());
        }
    }

    /**
     * Inverse of digestTypeCode: 1 maps to SHA1 and 2 to SHA2; any other code throws
     * IllegalArgumentException.
     */
    public static DigestAlgorithm digestFromCode(int hashType) {
        switch (hashType) {
            case 1:
                return DigestAlgorithm.SHA1;
            case 2:
                return DigestAlgorithm.SHA2;
        }
        throw new IllegalArgumentException("unsupported digest algorithm " + hashType);
    }

    // kSecCodeSignatureHash* constants
    private int digestTypeCode() {
        switch (digestAlgorithm) {
            case SHA1:
                return 1; // HASHTYPE_SHA1
            case SHA2:
                return 2; // HASHTYPE_SHA256
            default:
                throw new IllegalArgumentException("unsupported digest algorithm " + digestAlgorithm);
        }
    }

    /**
     * Constants are declared in ascending versionCode order. Comparing versionCode decides which
     * header fields headerSize counts and writeTo writes.
     */
    public enum CodeDirectoryVersion {
        SCATTER("scatter", 0x20100),
        TEAM_ID("teamId", 0x20200),
        CODE_LIMIT_64("codeLimit64", 0x20300),
        EXEC_SEGMENT("execSegment", 0x20400),
        RUNTIME_AND_PRE_ENCRYPTED("runtimeAndPreEncrypted", 0x20500) ;

        final String name;
        final int versionCode;

        CodeDirectoryVersion(String name, int versionCode) {
            this.name = name;
            this.versionCode = versionCode;
        }

        /**
         * Matches on the short name field, not the enum constant name. Null or unknown names give
         * null, which the constructor turns into EXEC_SEGMENT.
         */
        @Nullable
        public static CodeDirectoryVersion fromName(@Nullable String name) {
            if (name != null) {
                for (CodeDirectoryVersion codeDirectoryVersion : CodeDirectoryVersion.values()) {
                    if (codeDirectoryVersion.name.equals(name)) {
                        return codeDirectoryVersion;
                    }
                }
            }
            return null;
        }

        /**
         * Null counts as supporting exec segments, because a null version defaults to
         * EXEC_SEGMENT.
         */
        public static boolean supportsExecSegment(@Nullable CodeDirectoryVersion codeDirectoryVersion) {
            return codeDirectoryVersion == null || codeDirectoryVersion.versionCode >= CodeDirectoryVersion.EXEC_SEGMENT.versionCode;
        }

    }
}
