/*
 * Builds an RPM package in finish. The collected entries are normalized to absolute paths and
 * written as a gzip-compressed cpio payload to a temporary file. They are then described in a
 * header of parallel per-file tag arrays and covered by a signature block of sizes and digests.
 * The payload is closed and the header built before the signature, because the signature hashes
 * both. Both blocks go through writeHeaderStructure, and the setters only affect output when
 * called before finish.
 */
package com.install4j.stream.cpio;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.EntrySink;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.ScriptArchiveStream;
import com.install4j.stream.SymlinkArchiveEntry;
import com.install4j.stream.cpio.entry.IntTagEntry;
import com.install4j.stream.cpio.entry.ShortTagEntry;
import com.install4j.stream.cpio.entry.SingleStringEntry;
import com.install4j.stream.cpio.entry.StringArrayEntry;
import com.install4j.stream.cpio.entry.TagEntry;
import com.install4j.stream.cpio.entry.TrailerEntry;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

/**
 * Writes an RPM package (format version 3 lead, header signatures, header) with the added entries
 * as a gzip-compressed cpio payload and the package scripts. Nothing is written until finish.
 */
public class RpmWriter extends ScriptArchiveStream {
    /**
     * The SIGTAG_ numbers go into the block from createSignature and the TAG_ numbers into the
     * header from createHeader; TAG_HEADERSIGNATURES and TAG_HEADERIMMUTABLE tag the region entry
     * that writeHeaderStructure appends to each block.
     */
    private static final int SIGTAG_SIZE = 1000;
    private static final int SIGTAG_MD5 = 1004;
    private static final int SIGTAG_SHA1 = 269;
    private static final int SIGTAG_SHA256 = 273;
    private static final int TAG_HEADERSIGNATURES = 62;
    private static final int TAG_HEADERIMMUTABLE = 63;
    private static final int TAG_HEADERI18NTABLE = 100;
    private static final int TAG_NAME = 1000;
    private static final int TAG_VERSION = 1001;
    private static final int TAG_RELEASE = 1002;
    private static final int TAG_SUMMARY = 1004;
    private static final int TAG_DESCRIPTION = 1005;
    private static final int TAG_BUILDTIME = 1006;
    private static final int TAG_BUILDHOST = 1007;
    private static final int TAG_SIZE = 1009;
    private static final int TAG_VENDOR = 1011;
    private static final int TAG_LICENSE = 1014;
    private static final int TAG_URL = 1020;
    private static final int TAG_OS = 1021;
    private static final int TAG_ARCH = 1022;
    private static final int TAG_PREIN = 1023;
    private static final int TAG_POSTIN = 1024;
    private static final int TAG_PREUN = 1025;
    private static final int TAG_POSTUN = 1026;
    private static final int TAG_FILESIZES = 1028;
    private static final int TAG_FILEMODES = 1030;
    private static final int TAG_FILERDEVS = 1033;
    private static final int TAG_FILEMTIMES = 1034;
    private static final int TAG_FILEDIGESTS = 1035;
    private static final int TAG_FILELINKTOS = 1036;
    private static final int TAG_FILEFLAGS = 1037;
    private static final int TAG_FILEUSERNAME = 1039;
    private static final int TAG_FILEGROUPNAME = 1040;
    private static final int TAG_PROVIDENAME = 1047;
    private static final int TAG_REQUIREFLAGS = 1048;
    private static final int TAG_REQUIRENAME = 1049;
    private static final int TAG_REQUIREVERSION = 1050;
    private static final int TAG_PREINPROG = 1085;
    private static final int TAG_POSTINPROG = 1086;
    private static final int TAG_PREUNPROG = 1087;
    private static final int TAG_POSTUNPROG = 1088;
    private static final int TAG_OBSOLETENAME = 1090;
    private static final int TAG_FILEDEVICES = 1095;
    private static final int TAG_FILEINODES = 1096;
    private static final int TAG_FILELANGS = 1097;
    private static final int TAG_PREFIXES = 1098;
    private static final int TAG_PROVIDEFLAGS = 1112;
    private static final int TAG_PROVIDEVERSION = 1113;
    private static final int TAG_OBSOLETEFLAGS = 1114;
    private static final int TAG_OBSOLETEVERSION = 1115;
    private static final int TAG_DIRINDEXES = 1116;
    private static final int TAG_BASENAMES = 1117;
    private static final int TAG_DIRNAMES = 1118;
    private static final int TAG_PAYLOADFORMAT = 1124;
    private static final int TAG_PAYLOADCOMPRESSOR = 1125;
    private static final int TAG_PAYLOADFLAGS = 1126;
    private static final int TAG_POSTTRANS = 1152;
    private static final int TAG_POSTTRANSPROG = 1154;
    private static final int TAG_FILEDIGESTALGO = 5011;

    /**
     * The type code that I18nStringEntry passes on, used for the summary and the description.
     */
    private static final int TYPE_I18NSTRING = 9;
    /**
     * createHeader ORs FILE_CONFIG and FILE_NOREPLACE together for config files, giving 17.
     */
    private static final int FILE_CONFIG = 1;
    private static final int FILE_NOREPLACE = 1 << 4;
    /**
     * SENSE_EQUAL flags the package's own provide entry; SENSE_RPMLIB includes it and is set only
     * on the built-in rpmlib requirements.
     */
    private static final int SENSE_EQUAL = 1 << 3;
    private static final int SENSE_RPMLIB = (1 << 24) | (1 << 1) | SENSE_EQUAL;
    /**
     * Written as TAG_FILEDIGESTALGO only when sha256Digests is on; otherwise no algorithm tag is
     * written and the file digests are MD5.
     */
    private static final int DIGEST_ALGO_SHA256 = 8;
    /**
     * The interpreter recorded in the matching PROG tag for every script that is written.
     */
    private static final String SCRIPT_PROGRAM = "/bin/sh";

    private final String name;
    private final String version;
    private final String release;
    private final String os;
    private final String arch;
    /**
     * Used only in the log message of finish; the bytes themselves go to out.
     */
    private final String fileName;
    /**
     * Receives the lead, signature, header and payload; finish flushes it but does not close it,
     * so closing is the caller's job.
     */
    private final OutputStream out;
    /**
     * When true, regular files that FileArchiveEntry.isConfigFile reports (files below etc/) get
     * the config flags.
     */
    private final boolean useConfigFiles;
    /**
     * Selects SHA-256 instead of MD5 for the per-file digests, and also adds the digest algorithm
     * tag and the rpmlib(FileDigests) requirement.
     */
    private final boolean sha256Digests;

    /**
     * Requirement and obsolete names are written with empty versions and flag 0; neither array may
     * be null, because createHeader loops over requires and reads obsoletes.length.
     */
    private String[] requires = new String[0];
    private String[] obsoletes = new String[0];
    /**
     * Optional metadata: null or empty values are left out of the header, except summary and
     * description, which fall back to the package name.
     */
    private String installPrefix;
    private String vendor;
    private String url;
    private String description;
    private String license;
    private String summary;
    /**
     * Written as the post-transaction script next to the four scripts inherited from
     * ScriptArchiveStream; null or blank means no such script.
     */
    private String postTransactionScript;

    /**
     * name, version and release form the lead name "name-version-release" and the provide entry;
     * os and arch go into the header unchanged.
     */
    public RpmWriter(String name, String version, String release, String os, String arch, String fileName, OutputStream out, boolean useConfigFiles,
                     boolean sha256Digests, EntrySink.Cancellation cancellation, ProgressListener listener, ProgressCalculator progressCalculator) {
        super(progressCalculator, cancellation, listener);
        this.name = name;
        this.version = version;
        this.release = release;
        this.os = os;
        this.arch = arch;
        this.fileName = fileName;
        this.out = out;
        this.useConfigFiles = useConfigFiles;
        this.sha256Digests = sha256Digests;
    }

    public void setRequires(String[] requires) {
        this.requires = requires;
    }

    public void setObsoletes(String[] obsoletes) {
        this.obsoletes = obsoletes;
    }

    public void setInstallPrefix(String installPrefix) {
        this.installPrefix = installPrefix;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPostTransactionScript(String postTransactionScript) {
        this.postTransactionScript = postTransactionScript;
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        // The base class finishes first; only then are its entries read through getEntries.
        super.finish();
        logVerbose("Writing RPM file " + fileName);

        // Paths are normalized to a single leading slash, forward slashes and no trailing slash,
        // e.g. opt\app\ becomes /opt/app. The TreeMap sorts them so a folder precedes its
        // contents, and putIfAbsent keeps the first entry when two names normalize to the same
        // path.
        Map<String, ArchiveEntry> files = new TreeMap<>();
        for (ArchiveEntry entry : getEntries()) {
            String path = "/" + entry.getName().replace('\\', '/').replaceAll("^/+", "").replaceAll("/+$", "");
            // An entry for the root itself, meaning an empty name or one made only of slashes,
            // becomes "/" and is skipped.
            if (!path.equals("/")) {
                files.putIfAbsent(path, entry);
            }
        }

        // The payload goes to a temporary file first because the signature, which precedes it in
        // the output, needs its length and MD5. The finally block deletes the file whether writing
        // succeeds or fails.
        File payloadFile = Files.createTempFile("rpm", ".cpio.gz").toFile();
        try {
            // Closing this stream writes the gzip trailer, so the file is complete before it is
            // hashed below.
            try (OutputStream payloadOut = new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(payloadFile.toPath())))) {
                CpioWriter cpioWriter = new CpioWriter(payloadOut, progressHelper, cancellation, listener);
                cpioWriter.setFixedTime(getFixedTime());
                for (Map.Entry<String, ArchiveEntry> file : files.entrySet()) {
                    ArchiveEntry entry = file.getValue();
                    if (entry instanceof SymlinkArchiveEntry symlinkEntry) {
                        // Payload names get a "." prefix, /opt/app becoming ./opt/app, matching
                        // the rpmlib(PayloadFilesHavePrefix) requirement in the header.
                        cpioWriter.addEntry(new SymlinkArchiveEntry("." + file.getKey(), entry.getMode(), symlinkEntry.getLinkTarget()));
                    } else {
                        // Every entry that is not a symlink must be a FileArchiveEntry, otherwise
                        // this cast throws ClassCastException.
                        cpioWriter.addEntry(new FileArchiveEntry("." + file.getKey(), entry.getMode(), ((FileArchiveEntry)entry).getFile()));
                    }
                }
                cpioWriter.finish();
            }

            // The header is built before the signature because the signature hashes it.
            byte[] header = createHeader(files);
            byte[] signature = createSignature(header, payloadFile);

            // Output order is lead, signature padded to 8 bytes, header, then the payload copied
            // from the temporary file; dataOut is only flushed, since closing it would close out.
            DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
            writeLead(dataOut);
            dataOut.write(signature);
            dataOut.write(header);
            try (InputStream in = new FileInputStream(payloadFile)) {
                in.transferTo(dataOut);
            }
            dataOut.flush();
        } finally {
            payloadFile.delete();
        }
    }

    /**
     * Writes a lead of 96 bytes: four fixed bytes, four small fixed fields, the 66-byte name
     * field, two more fixed fields and 16 zero bytes.
     */
    private void writeLead(DataOutputStream dataOut) throws IOException {
        dataOut.write(new byte[] {(byte)0xed, (byte)0xab, (byte)0xee, (byte)0xdb});
        dataOut.writeByte(3);
        dataOut.writeByte(0);
        dataOut.writeShort(0);
        dataOut.writeShort(1);
        // The UTF-8 name is cut to 65 bytes, so at least the last of the 66 bytes stays zero; e.g.
        // "app-1.0-1" fills 9 bytes and leaves 57 zeros.
        byte[] leadName = new byte[66];
        byte[] fullName = (name + "-" + version + "-" + release).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(fullName, 0, leadName, 0, Math.min(fullName.length, 65));
        dataOut.write(leadName);
        dataOut.writeShort(1);
        dataOut.writeShort(5);
        dataOut.write(new byte[16]);
    }

    /**
     * MD5 covers the header plus the payload; SHA-1 and SHA-256 cover the header alone. The size
     * entry holds the combined length, e.g. a 2000-byte header with a 50000-byte payload records
     * 52000.
     */
    private byte[] createSignature(byte[] header, File payloadFile) throws IOException {
        MessageDigest md5 = digest("MD5");
        md5.update(header);
        try (InputStream in = new FileInputStream(payloadFile)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = in.read(buffer)) > 0) {
                md5.update(buffer, 0, count);
            }
        }
        List<TagEntry> entries = new ArrayList<>();
        entries.add(new IntTagEntry(SIGTAG_SIZE, (int)(header.length + payloadFile.length())));
        entries.add(new TrailerEntry(SIGTAG_MD5, md5.digest()));
        entries.add(new SingleStringEntry(SIGTAG_SHA1, HexFormat.of().formatHex(digest("SHA-1").digest(header))));
        entries.add(new SingleStringEntry(SIGTAG_SHA256, HexFormat.of().formatHex(digest("SHA-256").digest(header))));
        byte[] signature = writeHeaderStructure(TAG_HEADERSIGNATURES, entries);
        // The block is zero-padded to a multiple of 8 bytes before the header follows, e.g. 180
        // bytes grow to 184.
        return Arrays.copyOf(signature, (signature.length + 7) / 8 * 8);
    }

    /**
     * Fills one array slot per file in path order, so index i means the same file in every
     * per-file tag, then adds the package, script, dependency and payload tags.
     */
    private byte[] createHeader(Map<String, ArchiveEntry> files) throws IOException {
        int count = files.size();
        int[] sizes = new int[count];
        short[] modes = new short[count];
        short[] rdevs = new short[count];
        int[] mtimes = new int[count];
        String[] digests = new String[count];
        String[] linkTos = new String[count];
        int[] flags = new int[count];
        String[] userNames = new String[count];
        String[] groupNames = new String[count];
        int[] devices = new int[count];
        int[] inodes = new int[count];
        String[] langs = new String[count];
        int[] dirIndexes = new int[count];
        String[] baseNames = new String[count];
        List<String> dirNames = new ArrayList<>();
        long totalSize = 0;

        int i = 0;
        for (Map.Entry<String, ArchiveEntry> file : files.entrySet()) {
            String path = file.getKey();
            ArchiveEntry entry = file.getValue();
            // The path is split at its last slash, and the slash stays with the directory:
            // /opt/app/run gives dir /opt/app/ and base run. Each directory is listed once, in
            // first-seen order, and dirIndexes points into that list.
            int slash = path.lastIndexOf('/');
            String dirName = path.substring(0, slash + 1);
            if (!dirNames.contains(dirName)) {
                dirNames.add(dirName);
            }
            dirIndexes[i] = dirNames.indexOf(dirName);
            baseNames[i] = path.substring(slash + 1);
            // Entries with no link target or no digest get empty strings in those slots, never
            // null.
            linkTos[i] = "";
            digests[i] = "";
            if (entry instanceof SymlinkArchiveEntry symlinkEntry) {
                // Symlinks get the symlink type bits with permissions 0777, whatever mode the
                // entry has; their size is the UTF-8 length of the target, e.g. ../lib gives 6.
                modes[i] = (short)(0120000 | 0777);
                linkTos[i] = symlinkEntry.getLinkTarget();
                sizes[i] = symlinkEntry.getLinkTarget().getBytes(StandardCharsets.UTF_8).length;
                mtimes[i] = (int)(fixedTimeOrNow() / 1000);
            } else {
                FileArchiveEntry fileEntry = (FileArchiveEntry)entry;
                File sourceFile = fileEntry.getFile();
                mtimes[i] = (int)(resolveTime(sourceFile) / 1000);
                // A null file or a directory is recorded as a directory (0040000 plus the entry
                // mode) with size 0 and no digest; only regular files add to the total size.
                if (sourceFile == null || sourceFile.isDirectory()) {
                    modes[i] = (short)(0040000 | entry.getMode());
                } else {
                    modes[i] = (short)(0100000 | entry.getMode());
                    sizes[i] = (int)sourceFile.length();
                    totalSize += sourceFile.length();
                    digests[i] = fileDigest(sourceFile);
                    // Config flags are set only when useConfigFiles is on and the path is below
                    // etc/; all other files keep flag 0.
                    if (useConfigFiles && fileEntry.isConfigFile()) {
                        flags[i] = FILE_CONFIG | FILE_NOREPLACE;
                    }
                }
            }
            // Every file is owned by root:root on device 1, with inode numbers 1, 2, 3 and so on
            // in path order, so each number is distinct.
            userNames[i] = "root";
            groupNames[i] = "root";
            devices[i] = 1;
            inodes[i] = i + 1;
            langs[i] = "";
            i++;
        }

        List<TagEntry> entries = new ArrayList<>();
        // A single "C" locale entry; the summary and description are written as i18n strings next
        // to it.
        entries.add(new StringArrayEntry(TAG_HEADERI18NTABLE, "C"));
        entries.add(new SingleStringEntry(TAG_NAME, name));
        entries.add(new SingleStringEntry(TAG_VERSION, version));
        entries.add(new SingleStringEntry(TAG_RELEASE, release));
        entries.add(new I18nStringEntry(TAG_SUMMARY, summary != null ? summary : name));
        entries.add(new I18nStringEntry(TAG_DESCRIPTION, description != null ? description : name));
        // The build time and build host are taken when finish runs, so two builds from the same
        // input differ in these fields.
        entries.add(new IntTagEntry(TAG_BUILDTIME, (int)(System.currentTimeMillis() / 1000)));
        entries.add(new SingleStringEntry(TAG_BUILDHOST, getHostName()));
        entries.add(new IntTagEntry(TAG_SIZE, (int)totalSize));
        addString(entries, TAG_VENDOR, vendor);
        addString(entries, TAG_LICENSE, license);
        addString(entries, TAG_URL, url);
        entries.add(new SingleStringEntry(TAG_OS, os));
        entries.add(new SingleStringEntry(TAG_ARCH, arch));
        addScript(entries, TAG_PREIN, TAG_PREINPROG, getPreInstallScript());
        addScript(entries, TAG_POSTIN, TAG_POSTINPROG, getInstallScript());
        addScript(entries, TAG_PREUN, TAG_PREUNPROG, getUninstallScript());
        addScript(entries, TAG_POSTUN, TAG_POSTUNPROG, getPostUninstallScript());
        addScript(entries, TAG_POSTTRANS, TAG_POSTTRANSPROG, postTransactionScript);
        // With no files, all per-file tags are left out rather than written empty.
        if (count > 0) {
            entries.add(new IntTagEntry(TAG_FILESIZES, sizes));
            entries.add(new ShortTagEntry(TAG_FILEMODES, modes));
            entries.add(new ShortTagEntry(TAG_FILERDEVS, rdevs));
            entries.add(new IntTagEntry(TAG_FILEMTIMES, mtimes));
            entries.add(new StringArrayEntry(TAG_FILEDIGESTS, digests));
            entries.add(new StringArrayEntry(TAG_FILELINKTOS, linkTos));
            entries.add(new IntTagEntry(TAG_FILEFLAGS, flags));
            entries.add(new StringArrayEntry(TAG_FILEUSERNAME, userNames));
            entries.add(new StringArrayEntry(TAG_FILEGROUPNAME, groupNames));
            entries.add(new IntTagEntry(TAG_FILEDEVICES, devices));
            entries.add(new IntTagEntry(TAG_FILEINODES, inodes));
            entries.add(new StringArrayEntry(TAG_FILELANGS, langs));
            entries.add(new IntTagEntry(TAG_DIRINDEXES, dirIndexes));
            entries.add(new StringArrayEntry(TAG_BASENAMES, baseNames));
            entries.add(new StringArrayEntry(TAG_DIRNAMES, dirNames.toArray(new String[0])));
        }
        if (sha256Digests) {
            entries.add(new IntTagEntry(TAG_FILEDIGESTALGO, DIGEST_ALGO_SHA256));
        }
        // The package provides its own name at version-release with flag SENSE_EQUAL, e.g. app at
        // 1.0-1.
        entries.add(new StringArrayEntry(TAG_PROVIDENAME, name));
        entries.add(new IntTagEntry(TAG_PROVIDEFLAGS, SENSE_EQUAL));
        entries.add(new StringArrayEntry(TAG_PROVIDEVERSION, version + "-" + release));

        // The rpmlib requirements come first, with fixed versions; user requirements follow. For
        // example, with sha256Digests on and requires set to bash, there are three rpmlib names
        // and then bash, and the flags are SENSE_RPMLIB three times and then 0.
        List<String> requireNames = new ArrayList<>(Arrays.asList("rpmlib(CompressedFileNames)", "rpmlib(PayloadFilesHavePrefix)"));
        List<String> requireVersions = new ArrayList<>(Arrays.asList("3.0.4-1", "4.0-1"));
        if (sha256Digests) {
            requireNames.add("rpmlib(FileDigests)");
            requireVersions.add("4.6.0-1");
        }
        int rpmlibCount = requireNames.size();
        for (String require : requires) {
            requireNames.add(require);
            requireVersions.add("");
        }
        int[] requireFlags = new int[requireNames.size()];
        // Only the first rpmlibCount slots are set; the user requirements keep the 0 from array
        // creation.
        Arrays.fill(requireFlags, 0, rpmlibCount, SENSE_RPMLIB);
        entries.add(new IntTagEntry(TAG_REQUIREFLAGS, requireFlags));
        entries.add(new StringArrayEntry(TAG_REQUIRENAME, requireNames.toArray(new String[0])));
        entries.add(new StringArrayEntry(TAG_REQUIREVERSION, requireVersions.toArray(new String[0])));

        // Obsoletes are written only when present, each with flag 0 and an empty version.
        if (obsoletes.length > 0) {
            String[] obsoleteVersions = new String[obsoletes.length];
            Arrays.fill(obsoleteVersions, "");
            entries.add(new StringArrayEntry(TAG_OBSOLETENAME, obsoletes));
            entries.add(new IntTagEntry(TAG_OBSOLETEFLAGS, new int[obsoletes.length]));
            entries.add(new StringArrayEntry(TAG_OBSOLETEVERSION, obsoleteVersions));
        }
        if (installPrefix != null && !installPrefix.isEmpty()) {
            // A trailing slash is dropped unless the prefix is just "/": /opt/app/ gives /opt/app.
            String prefix = installPrefix.length() > 1 && installPrefix.endsWith("/") ? installPrefix.substring(0, installPrefix.length() - 1) : installPrefix;
            entries.add(new StringArrayEntry(TAG_PREFIXES, prefix));
        }
        // Describes the payload as cpio compressed with gzip, matching the CpioWriter and the
        // GZIPOutputStream used in finish.
        entries.add(new SingleStringEntry(TAG_PAYLOADFORMAT, "cpio"));
        entries.add(new SingleStringEntry(TAG_PAYLOADCOMPRESSOR, "gzip"));
        entries.add(new SingleStringEntry(TAG_PAYLOADFLAGS, "9"));

        return writeHeaderStructure(TAG_HEADERIMMUTABLE, entries);
    }

    /**
     * Used for both the signature and the header. The output is a 16-byte preamble (8 fixed bytes,
     * the entry count and the data length), then the index records with the region entry first,
     * then the data store.
     */
    private static byte[] writeHeaderStructure(int regionTag, List<TagEntry> entries) throws IOException {
        // The TreeSet orders the entries by TagEntry's own comparison and drops any it considers
        // equal; indexCount adds one for the region entry.
        List<TagEntry> sorted = new ArrayList<>(new TreeSet<>(entries));
        int indexCount = sorted.size() + 1;

        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        DataOutputStream trailerOut = new DataOutputStream(trailer);
        // The region trailer holds the region tag, the binary type, minus indexCount times 16, and
        // 16; e.g. 20 entries give indexCount 21 and -336.
        trailerOut.writeInt(regionTag);
        trailerOut.writeInt(TagEntry.TYPE_BIN);
        trailerOut.writeInt(-indexCount * 16);
        trailerOut.writeInt(16);
        TrailerEntry regionEntry = new TrailerEntry(regionTag, trailer.toByteArray());

        // Data offsets are assigned in sorted order with the region trailer last, so the trailer
        // ends the store; dataLength is the store size written into the preamble.
        int dataLength = 0;
        for (TagEntry entry : sorted) {
            dataLength = entry.assignOffset(dataLength);
        }
        dataLength = regionEntry.assignOffset(dataLength);

        ByteArrayOutputStream store = new ByteArrayOutputStream();
        DataOutputStream storeOut = new DataOutputStream(store);
        List<TagEntry> inStoreOrder = new ArrayList<>(sorted);
        inStoreOrder.add(regionEntry);
        int offset = 0;
        // Zero bytes pad each entry's data to its alignment; this padding has to agree with the
        // offsets assignOffset handed out, because the index records point at them.
        for (TagEntry entry : inStoreOrder) {
            int alignment = entry.getAlignment();
            while (offset % alignment != 0) {
                storeOut.writeByte(0);
                offset++;
            }
            entry.writeData(storeOut);
            offset = storeOut.size();
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        DataOutputStream resultOut = new DataOutputStream(result);
        resultOut.write(new byte[] {(byte)0x8e, (byte)0xad, (byte)0xe8, 0x01, 0, 0, 0, 0});
        resultOut.writeInt(indexCount);
        resultOut.writeInt(dataLength);
        // The region entry's index record comes first, although its data sits at the end of the
        // store.
        regionEntry.writeIndex(resultOut);
        for (TagEntry entry : sorted) {
            entry.writeIndex(resultOut);
        }
        resultOut.write(store.toByteArray());
        return result.toByteArray();
    }

    private static void addString(List<TagEntry> entries, int tag, String value) {
        // Skips null or empty values, so no tag with an empty value is written.
        if (value != null && !value.isEmpty()) {
            entries.add(new SingleStringEntry(tag, value));
        }
    }

    private static void addScript(List<TagEntry> entries, int tag, int programTag, String script) {
        // A script counts only if it contains non-whitespace text, and each script that is written
        // gets /bin/sh as its interpreter tag.
        if (script != null && !script.isBlank()) {
            entries.add(new SingleStringEntry(tag, script));
            entries.add(new SingleStringEntry(programTag, SCRIPT_PROGRAM));
        }
    }

    /**
     * Reads the file in 64 KiB blocks and returns the lowercase hex digest, SHA-256 or MD5
     * depending on sha256Digests; that is 64 or 32 characters.
     */
    private String fileDigest(File file) throws IOException {
        MessageDigest digest = digest(sha256Digests ? "SHA-256" : "MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    private static MessageDigest digest(String algorithm) throws IOException {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm becomes an IOException, so callers handle only one exception
            // type.
            throw new IOException(e);
        }
    }

    private static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            // Falls back to "localhost" when the local host name cannot be resolved.
            return "localhost";
        }
    }

    /**
     * A string array entry with type TYPE_I18NSTRING, used for the summary and the description.
     */
    private static class I18nStringEntry extends StringArrayEntry {
        I18nStringEntry(int tag, String value) {
            super(tag, TYPE_I18NSTRING, value);
        }
    }
}
