/*
 * Builds the tag set of a package header on top of ArchiveBase and renders it through the
 * inherited writeTo. The constructor seeds fixed name, version, build-time and payload tags.
 * Setters and writeNullFileTags add or replace tags, with one tag per number because addEntry
 * swaps out equal entries. computeOffsets then adds directory-name tags and a trailer entry that
 * refers back over the whole index. The list from setOriginalDirs and every setter call only count
 * if made before the first writeTo, because the offset layout runs only once.
 */
package com.install4j.cpio;

import com.welneria.internal.io.DigestUtil;
import com.install4j.stream.cpio.entry.IntTagEntry;
import com.install4j.stream.cpio.entry.ShortTagEntry;
import com.install4j.stream.cpio.entry.SingleStringEntry;
import com.install4j.stream.cpio.entry.StringArrayEntry;
import com.install4j.stream.cpio.entry.TrailerEntry;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

class CpioWriter extends ArchiveBase {

    private static final int INDEX_BINARY_TYPE = 63;
    
    private static final int TAG_NAME = 1000;
    private static final int TAG_VERSION = 1001;
    private static final int TAG_RELEASE = 1002;
    private static final int TAG_EPOCH = 1003;
    private static final int TAG_SUMMARY = 1004;
    private static final int TAG_DESCRIPTION = 1005;
    private static final int TAG_BUILD_TIME = 1006;
    private static final int TAG_BUILD_HOST = 1007;
    private static final int TAG_INSTALL_TIME = 1008;
    private static final int TAG_SIZE = 1009;
    private static final int TAG_DISTRIBUTION = 1010;
    private static final int TAG_VENDOR = 1011;
    private static final int TAG_GROUP = 1012;
    private static final int TAG_CHANGELOG = 1013;
    private static final int TAG_LICENSE = 1014;
    private static final int TAG_PACKAGER = 1015;
    private static final int TAG_FILE_ORDER = 1016;
    private static final int TAG_URL = 1017;
    private static final int TAG_OS = 1018;
    private static final int TAG_ARCH = 1019;
    private static final int TAG_ARCHITECTURE = 1020;
    private static final int TAG_COPYRIGHT = 1021;
    private static final int TAG_BUILD_ROOT = 1022;
    private static final int TAG_PRE_UNINSTALL_SCRIPT = 1023;
    private static final int TAG_POST_INSTALL_SCRIPT = 1024;
    private static final int TAG_POST_UNINSTALL_SCRIPT = 1025;
    private static final int TAG_VERIFY_SCRIPT = 1026;
    private static final int TAG_PAD = 1027;
    private static final int TAG_FILE_SIZES = 1028;
    private static final int TAG_FILE_DEVICES = 1029;
    private static final int TAG_FILE_MODES = 1030;
    private static final int TAG_FILE_RDEVS = 1031;
    private static final int TAG_FILE_UIDS = 1032;
    private static final int TAG_FILE_GIDS = 1033;
    private static final int TAG_FILE_MTIMES = 1034;
    private static final int TAG_FILE_MD5S = 1035;
    private static final int TAG_FILE_LINKTOS = 1036;
    private static final int TAG_FILE_FLAGS = 1037;
    private static final int TAG_FILE_USER_NAMES = 1039;
    private static final int TAG_FILE_GROUP_NAMES = 1040;
    private static final int TAG_SOURCE_RPM = 1044;
    private static final int TAG_FILE_INODES = 1045;
    private static final int TAG_OPT_FLAGS = 1046;
    private static final int TAG_DIR_NAMES = 1047;
    private static final int TAG_FILE_DIR_ATTRS = 1048;
    private static final int TAG_BASENAMES = 1049;
    private static final int TAG_DIR_INDEXES = 1050;
    private static final int TAG_FILE_LANGS = 1064;
    private static final int TAG_ORIG_DIR_NAMES = 1090;
    private static final int TAG_FILE_LINK_COUNTS = 1095;
    private static final int TAG_FILE_INODE_NUMBERS = 1096;
    private static final int TAG_FILE_CLASS_NAMES = 1097;
    private static final int TAG_PREFIX = 1098;
    private static final int TAG_ORIG_DIR_INDEXES = 1112;
    private static final int TAG_ORIG_DIR_PREFIX = 1113;
    private static final int TAG_ORIG_BASENAMES = 1114;
    private static final int TAG_ORIG_DIR_INDEXES_2 = 1115;
    private static final int TAG_FILE_DIGEST_ALGO = 1116;
    private static final int TAG_FILENAMES = 1117;
    private static final int TAG_DIRECTORY_NAMES = 1118;
    private static final int TAG_PAYLOAD_FORMAT = 1124;
    private static final int TAG_PAYLOAD_COMPRESSOR = 1125;
    private static final int TAG_PAYLOAD_FLAGS = 1126;
    private static final int TAG_PLATFORM = 1152;
    private static final int TAG_PRIVATE_SIGNATURE_FLAG = 5011;
    private static final int TAG_PLACEHOLDER_DIGEST = 5092;
    private static final int TAG_SIGNATURE_PAD = 5093;

    /**
     * Entry type codes exposed to other classes; 256 + 13 and 256 + 17 keep the offsets from the
     * int base visible.
     */
    public static final int ENTRY_TYPE_INT = 256;
    public static final int ENTRY_TYPE_INT_ARRAY = 256 + 13;
    public static final int ENTRY_TYPE_STRING = 256 + 17;

    /**
     * File-type bits that writeFileTags ORs with each entry's permission mode; the cast keeps
     * 0x8000 and 0xA000 within a signed short.
     */
    private static final short MODE_REGULAR = (short)0x8000;
    private static final short MODE_SYMLINK = (short)0xA000;
    private static final short MODE_DIRECTORY = 0x4000;

    private static final int FLAG_BIT_1 = 1;
    private static final int FLAG_BIT_2 = 2;
    private static final int FLAG_BIT_4 = 4;
    private static final int FLAG_BIT_8 = 8;
    private static final int FLAG_BIT_16 = 16;
    private static final int FLAG_BIT_32 = 32;
    private static final int FLAG_BIT_64 = 64;
    private static final int FLAG_BIT_128 = 128;
    private static final int FLAG_BIT_256 = 256;
    private static final int FLAG_BIT_512 = 512;
    /**
     * Kept so setSignature can change this entry's text after it has been added to the set.
     */
    private final StringArrayEntry signatureTag;
    private final String packageName;
    private final String packageVersion;
    private final boolean signed;
    /**
     * Null until setOriginalDirs is called; computeOffsets then adds the extra original-directory
     * tags only when it is set.
     */
    private List<String> originalDirs;

    public CpioWriter(String name, String version, String release, String os, String arch, boolean signed) {
        packageName = name;
        packageVersion = version;
        this.signed = signed;

        addEntry(new SingleStringEntry(TAG_NAME, name));
        addEntry(new SingleStringEntry(TAG_VERSION, version));
        addEntry(new SingleStringEntry(TAG_RELEASE, release));
        addEntry(new SingleStringEntry(TAG_COPYRIGHT, os));
        addEntry(new SingleStringEntry(TAG_BUILD_ROOT, arch));
        // Build time in whole seconds since the epoch, narrowed to int.
        addEntry(new IntTagEntry(TAG_BUILD_TIME, (int) (new Date().getTime() / 1000L)));
        // The last three seeded tags above are later replaced by the matching setters, since
        // addEntry keeps only one entry per equal tag.
        addEntry(new SingleStringEntry(TAG_SOURCE_RPM, "(none)"));
        addEntry(new SingleStringEntry(TAG_PAYLOAD_FORMAT, "cpio"));
        addEntry(new SingleStringEntry(TAG_PAYLOAD_COMPRESSOR, "gzip"));
        addEntry(new SingleStringEntry(TAG_PAYLOAD_FLAGS, ""));
        addEntry(new SingleStringEntry(TAG_FILE_ORDER, "unsorted"));
        // Only signed writers carry this flag entry.
        if (signed) addEntry(new IntTagEntry(TAG_PRIVATE_SIGNATURE_FLAG, 8));

        // The initial value is 64 characters long. A 32-byte signature passed to setSignature
        // produces hex text of the same length.
        signatureTag = new StringArrayEntry(TAG_PLACEHOLDER_DIGEST, "1234567890123456789012345678901234567890123456789012345678901234");

        addEntry(signatureTag);
        addEntry(new IntTagEntry(TAG_SIGNATURE_PAD, 8));
    }

    @Override
    protected void computeOffsets() {
        // Same once-only guard as the base class; it also keeps a second writeTo from adding the
        // directory tags and the trailer again.
        if (dataOffset != 0) return;
        // The package name always comes first, so prefix[0] in addStringListTags lines up with it.
        // For example, originalDirs ["opt/", "usr/"] give ["app", "opt/", "usr/"].
        List<String> dirNames = new ArrayList<>(Collections.singletonList(packageName));
        if (originalDirs != null) {
            dirNames.addAll(originalDirs);
            addStringListTags(originalDirs, packageVersion, TAG_ORIG_DIR_NAMES, TAG_ORIG_DIR_INDEXES_2, TAG_ORIG_BASENAMES);
        }
        addStringListTags(dirNames, packageVersion, TAG_DIR_NAMES, TAG_ORIG_DIR_PREFIX, TAG_ORIG_DIR_INDEXES);

        // Lays out every entry added so far. The trailer is created afterwards and gets its offset
        // separately, from the returned end offset.
        super.computeOffsets();

        // the trailing region entry points back over all index entries including itself
        final byte[] emptySignature = new byte[16];
        TrailerEntry signatureEntry = new TrailerEntry(INDEX_BINARY_TYPE, emptySignature);
        // Each index record is counted as 16 bytes, and the +1 counts the trailer itself. For
        // example, 40 entries give an offset of -(41 * 16) = -656.
        signatureEntry.setOffset(-((entries.size() + 1) * 16));
        ByteArrayOutputStream signatureStream = new ByteArrayOutputStream();
        try {
            // The serialized index record of this temporary entry becomes the data of the real
            // trailer. A ByteArrayOutputStream cannot fail, so the IOException is only rethrown
            // unchecked.
            signatureEntry.writeIndex(new DataOutputStream(signatureStream));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        TrailerEntry trailerEntry = new TrailerEntry(INDEX_BINARY_TYPE, signatureStream.toByteArray());
        // Extends the running offset by the trailer's data, so the lead's data length includes it.
        dataOffset = trailerEntry.assignOffset(dataOffset);
        addEntry(trailerEntry);
    }

    /**
     * Converts the archive's entries into parallel per-file arrays in the set's iteration order,
     * so index i in every array describes the same file.
     */
    private void writeFileTags(EntryIndex entryList, boolean archMatch) {
        SortedSet<ArchiveEntry> files = entryList.getEntries();

        final int fileCount = files.size();
        String[] fileNames = new String[fileCount];
        int[] dirIndices = new int[fileCount];
        String[] checkSums = new String[fileCount];
        short[] modes = new short[fileCount];
        int[] mtimes = new int[fileCount];
        int[] sizes = new int[fileCount];
        String[] linkTos = new String[fileCount];
        int[] flags = new int[fileCount];
        int totalSize = 0;
        int workIndex = 0;
        int dirCount = 0;
        // Directories get indices in first-seen order. For example, paths "a/x", "b/y", "a/z" map
        // "a/" to 0 and "b/" to 1, giving dirIndices [0, 1, 0].
        Map<String, Integer> dirIndicesMap = new HashMap<>();
        for (ArchiveEntry fileEntry : files) {
            fileNames[workIndex] = baseName(fileEntry.getPath());
            String dirName = dirName(fileEntry.getPath());
            Integer index = dirIndicesMap.get(dirName);
            if (index == null) {
                dirIndicesMap.put(dirName, index = dirCount++);
            }
            dirIndices[workIndex] = index;

            if (fileEntry instanceof FileArchiveEntry) {
                FileArchiveEntry workEntry = (FileArchiveEntry)fileEntry;
                final File existingFile = workEntry.getFile();
                // Directories and regular files differ only in the type bits ORed with the entry's
                // mode.
                if (existingFile.isDirectory()) {
                    modes[workIndex] = (short)(MODE_DIRECTORY | workEntry.getMode());
                } else {
                    modes[workIndex] = (short)(MODE_REGULAR | workEntry.getMode());
                }
                // The time is converted to whole seconds and narrowed to int.
                mtimes[workIndex] = (int) (entryList.getModificationTime(existingFile) / 1000);
                long fileLength = existingFile.length();
                // Narrowing keeps only the low 32 bits of the long length.
                sizes[workIndex] = (int)fileLength;
                linkTos[workIndex] = "";

                try {
                    // Signed writers record a SHA-256 digest and unsigned ones an MD5 digest. A
                    // file that cannot be read gets an empty checksum instead of failing.
                    checkSums[workIndex] = signed ? DigestUtil.computeDigests(existingFile, false, true).getSha256() : DigestUtil.computeDigests(existingFile, true, false).getMd5();
                } catch (IOException ignored) {
                    checkSums[workIndex] = "";
                }

                // Config files get 16 | 1 = 17, but only when archMatch is true; all others get 0.
                flags[workIndex] = archMatch && workEntry.isConfigFile() ? (FLAG_BIT_16 | FLAG_BIT_1) : 0;
            } else {
                // Any entry that is not a FileArchiveEntry is cast to SymlinkArchiveEntry, so
                // other entry types throw ClassCastException.
                SymlinkArchiveEntry workEntry = (SymlinkArchiveEntry)fileEntry;
                modes[workIndex] = (short)(MODE_SYMLINK | workEntry.getMode());
                mtimes[workIndex] = (int) (new Date().getTime() / 1000L);
                // A link's size is the character length of its target string, and the target is
                // also stored as its link text.
                sizes[workIndex] = workEntry.getTarget().length();
                linkTos[workIndex] = workEntry.getTarget();
                checkSums[workIndex] = "";
            }
            // The int sum feeds TAG_SIZE and can wrap if the sizes together exceed
            // Integer.MAX_VALUE.
            totalSize += sizes[workIndex];

            workIndex++;
        }

        // Inverts the map into an array indexed by the assigned directory numbers, so dirNames[0]
        // is the first directory seen.
        String[] dirNames = new String[dirIndicesMap.size()];
        for (Map.Entry<String, Integer> entry : dirIndicesMap.entrySet()) {
            dirNames[entry.getValue()] = entry.getKey();
        }

        addEntry(new StringArrayEntry(TAG_FILENAMES, fileNames));
        addEntry(new IntTagEntry(TAG_FILE_DIGEST_ALGO, dirIndices));
        addEntry(new StringArrayEntry(TAG_FILE_MD5S, checkSums));
        addEntry(new ShortTagEntry(TAG_FILE_MODES, modes));
        addEntry(new IntTagEntry(TAG_FILE_MTIMES, mtimes));
        addEntry(new IntTagEntry(TAG_FILE_SIZES, sizes));
        addEntry(new StringArrayEntry(TAG_FILE_LINKTOS, linkTos));
        addEntry(new IntTagEntry(TAG_FILE_FLAGS, flags));
        addEntry(new StringArrayEntry(TAG_DIRECTORY_NAMES, dirNames));
        addEntry(new IntTagEntry(TAG_SIZE, totalSize));
    }

    /**
     * Adds per-file filler arrays of the same length as the entry set, then the real file tags.
     * This is the only path that calls writeFileTags.
     */
    public void writeNullFileTags(EntryIndex entryList, boolean archMatch) {
        final int count = entryList.getEntries().size();
        String[] emptyStrings = new String[count];
        String[] rootNames = new String[count];
        short[] zeroShorts = new short[count];
        int[] zeroInts = new int[count];
        int[] notFound = new int[count];
        for (int i = 0; i < count; i++) {
            emptyStrings[i] = "";
            // Every file gets -1 in the inode tag and "root" as both user and group name.
            notFound[i] = -1;
            rootNames[i] = "root";
        }
        addEntry(new IntTagEntry(TAG_FILE_INODES, notFound));
        addEntry(new ShortTagEntry(TAG_FILE_GIDS, zeroShorts));
        // The link-count and inode-number tags share one zero array.
        addEntry(new IntTagEntry(TAG_FILE_LINK_COUNTS, zeroInts));
        addEntry(new IntTagEntry(TAG_FILE_INODE_NUMBERS, zeroInts));
        addEntry(new StringArrayEntry(TAG_FILE_CLASS_NAMES, emptyStrings));
        addEntry(new StringArrayEntry(TAG_FILE_USER_NAMES, rootNames));
        addEntry(new StringArrayEntry(TAG_FILE_GROUP_NAMES, rootNames));
        writeFileTags(entryList, archMatch);
    }

    public void setCategory(String category) {
        // Writes the same tag number the constructor seeded with "unsorted", so this replaces that
        // value.
        addEntry(new SingleStringEntry(TAG_FILE_ORDER, category));
    }

    public void setVendor(String organizationName) {
        addEntry(new SingleStringEntry(TAG_VENDOR, organizationName));
    }

    public void setDescription(String appName) {
        addEntry(new SingleStringEntry(TAG_DESCRIPTION, appName));
    }

    public void setGroup(String licenseText) {
        addEntry(new SingleStringEntry(TAG_LICENSE, licenseText));

    }

    public void setSummary(String appName) {
        addEntry(new SingleStringEntry(TAG_SUMMARY, appName));
    }

    public void setArchitecture(String architecture) {
        addEntry(new SingleStringEntry(TAG_ARCHITECTURE, architecture));
    }

    public void setFileNames(String[] fileNames) {
        // Uses an empty first prefix, so every name gets an empty prefix and a zero index.
        addStringListTags(Arrays.asList(fileNames), "", TAG_BASENAMES, TAG_DIR_INDEXES, TAG_FILE_DIR_ATTRS);
    }

    private void addStringListTags(Collection<String> entries, String emptyEntry, int namesTag, int prefixTag, int indexTag) {
        // Null or empty input adds nothing, which keeps prefix[0] below from failing on a
        // zero-length array.
        if (entries == null || entries.isEmpty()) return;
        addEntry(new StringArrayEntry(namesTag, entries.toArray(new String[0])));
        String[] prefix = new String[entries.size()];
        Arrays.fill(prefix, "");
        // Only the first element carries emptyEntry. For example, names ["app", "opt/"] with
        // version "1.0" give prefixes ["1.0", ""].
        prefix[0] = emptyEntry;
        addEntry(new StringArrayEntry(prefixTag, prefix));
        // A new int array is all zeros, so every name points at index 0.
        int[] indices = new int[entries.size()];
        addEntry(new IntTagEntry(indexTag, indices));
    }
    
    public void setOriginalDirs(String[] originalDirs) {
        // Arrays.asList keeps a view of the caller's array rather than a copy, and null clears any
        // earlier setting.
        this.originalDirs = originalDirs == null ? null : Arrays.asList(originalDirs);
    }

    public void setPrefix(String prefix) {
        // Strips one trailing slash, so "/opt/app/" becomes "/opt/app" and "/" becomes an empty
        // string. A null prefix throws NullPointerException.
        if (prefix.endsWith("/")) prefix = prefix.substring(0, prefix.length() - 1);
        addEntry(new StringArrayEntry(TAG_PREFIX, prefix));
    }

    public void setPostInstall(String script) {
        // Null or whitespace-only scripts are skipped, so no empty tag is written. The other
        // script setters below follow the same rule.
        if (script == null || script.trim().isEmpty()) return;
        addEntry(new SingleStringEntry(TAG_POST_INSTALL_SCRIPT, script));
    }

    public void setPlatform(String script) {
        if (script == null || script.trim().isEmpty()) return;
        addEntry(new SingleStringEntry(TAG_PLATFORM, script));
    }

    public void setPostUninstall(String script) {
        if (script == null || script.trim().isEmpty()) return;
        addEntry(new SingleStringEntry(TAG_POST_UNINSTALL_SCRIPT, script));
    }

    public void setVerifyScript(String script) {
        if (script == null || script.trim().isEmpty()) return;
        addEntry(new SingleStringEntry(TAG_VERIFY_SCRIPT, script));
    }

    public void setPreUninstall(String script) {
        if (script == null || script.trim().isEmpty()) return;
        addEntry(new SingleStringEntry(TAG_PRE_UNINSTALL_SCRIPT, script));
    }

    private static String baseName(String path) {
        // A path without a slash is its own base name, and dirName returns "" for it. With a
        // slash, dirName keeps the trailing slash, for example "a/b/c" splits into "a/b/" and "c".
        int lastPos = path.lastIndexOf("/");
        if (lastPos < 0) return path;
        return path.substring(lastPos + 1);
    }

    public void setSignature(byte[] signature) {
        // Changes the kept entry in place rather than adding a new one, so it stays the single
        // entry for that tag.
        signatureTag.setValue(toHex(signature));
    }

    private static String dirName(String path) {
        int lastPos = path.lastIndexOf("/");
        if (lastPos < 0) return "";
        return path.substring(0, lastPos + 1);
    }

    public static String toHex(byte[] arr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : arr) {
            // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
            // zero. For example, (byte) 10 gives "0a" and (byte) -1 gives "ff".
            String s = Integer.toString(0xFF & b, 16);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
