/*
 * Produces Apple code signatures for Mach-O binaries and for other files. sign embeds a signature
 * in a thin binary or in each slice of a fat one. For every configured digest algorithm it builds
 * a code directory, adds a requirements blob and optional entitlements, and adds a CMS signature
 * from the key holder or marks the directory unsigned when there is none. It then appends the
 * resulting superblob after the existing data and adds a load command that points at it.
 * buildDetachedSignature and buildSignatureMap produce the same pieces without touching a binary,
 * and writeAppleDoubleFile stores the map beside the file. The setters for identifier, plist,
 * resource directory, entitlements and flags must run before signing, because every build step
 * reads those fields.
 */
package com.install4j.codesign.apple;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.dd.plist.XMLPropertyListParser;
import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.TimestampClient;
import com.install4j.codesign.apple.blob.CodeDirectory;
import com.install4j.codesign.apple.blob.DerEntitlementsBlob;
import com.install4j.codesign.apple.blob.RequirementsBlob;
import com.install4j.codesign.apple.blob.RequirementsBlob2;
import com.install4j.codesign.apple.blob.ResourceTable;
import com.install4j.codesign.apple.blob.SignatureBlob;
import com.install4j.codesign.apple.blob.SigningMode;
import com.install4j.codesign.apple.blob.SlotType;
import com.install4j.codesign.apple.blob.XmlEntitlementsBlob;
import com.install4j.codesign.apple.macho.LinkDataCommand;
import com.install4j.codesign.apple.macho.LoadCommand;
import com.install4j.codesign.apple.macho.MachOWriter;
import com.install4j.codesign.apple.macho.MachoFile;
import com.install4j.runtime.util.BinaryUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiFunction;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class CodeSigner {

    /**
     * These keys are always set to true whenever default entitlements are applied, overriding any
     * value loaded from a file.
     */
    private static final String[] RUNTIME_ENTITLEMENT_KEYS = {"com.apple.security.cs.allow-jit", "com.apple.security.cs.allow-unsigned-executable-memory", "com.apple.security.cs.disable-executable-page-protection", "com.apple.security.cs.disable-library-validation"};
    private static final String[] SANDBOX_KEYS = {"com.apple.security.app-sandbox"};
    private static final String[] INHERIT_KEYS = {"com.apple.security.inherit"};
    /**
     * Considered only when the dictionary starts empty; the filter receives each key with its
     * default value false.
     */
    private static final Map<String, Boolean> DYLD_DEFAULTS = Map.of("com.apple.security.cs.allow-dyld-environment-variables", false);
    private static final String APP_ID_KEY = "com.apple.application-identifier";
    private static final String TEAM_ID_KEY = "com.apple.developer.team-identifier";

    /**
     * Written into the binary as the minimum OS version whenever entitlements are enabled.
     */
    public static final int MINIMUM_MACOS_VERSION = 0xA0900;

    /**
     * Exec segment flags, ORed together in createCodeDirectory from boolean entries in the DER
     * entitlements.
     */
    private static final int CS_EXECSEG_MAIN_BINARY = 0x1;
    private static final int CS_EXECSEG_ALLOW_UNSIGNED = 0x10;
    private static final int CS_EXECSEG_DEBUGGER = 0x20;
    private static final int CS_EXECSEG_JIT = 0x40;
    private static final int CS_EXECSEG_SKIP_LV = 0x80;
    private static final int CS_EXECSEG_CAN_LOAD_CDHASH = 0x100;
    private static final int CS_EXECSEG_CAN_EXEC_CDHASH = 0x200;

    @Nullable
    private final AppleCodeSigner signingConfig;
    /**
     * Random per instance and mixed into the SHA-1 used to rename embedded bundle identifiers, so
     * renaming is repeatable within one instance but differs between instances.
     */
    private final byte[] salt = new byte[256];

    /**
     * An explicitly set Info plist is hashed into the Info slot as is and takes precedence over a
     * plist read from the binary.
     */
    private ByteBuffer embeddedPlist;
    private ByteBuffer resourceDir;
    private XmlEntitlementsBlob entitlements;
    private DerEntitlementsBlob entitlementsDer;
    private String identifier;
    /**
     * One code directory is built per entry; the first entry is the primary algorithm, used for
     * slot 0, the primary hash and detached signatures.
     */
    private final List<DigestAlgorithm> digestAlgorithms;
    private boolean sandboxed;
    @Nullable
    private final String teamPrefix;
    private final boolean entitlementsEnabled;
    private final boolean noInherit;
    /**
     * Truncated hash of the primary code directory from the most recent sign; for fat files it
     * comes from the first slice.
     */
    private byte[] primaryHash;
    private boolean plistEmbedded;
    private final CodeDirectory.CodeDirectoryVersion signingMode;
    private boolean customRequirements;
    private boolean forceBundleSlots;
    private boolean entitlementsForced;
    private final BiFunction<String, Boolean, Boolean> entitlementFilter;

    /**
     * Passing a null key holder produces unsigned signatures and disables entitlements, whatever
     * entitlementsEnabled says.
     */
    public CodeSigner(@Nullable KeyHolder keyHolder, List<DigestAlgorithm> digestAlgorithms, DigestAlgorithm hashingAlgorithm, TimestampClient timestampClient, boolean entitlementsEnabled, boolean sandboxed, @Nullable String identifierOrgPrefix, @Nullable String teamPrefix, CodeDirectory.CodeDirectoryVersion signingMode, boolean noInherit, BuildLogger buildLogger, BiFunction<String, Boolean, Boolean> entitlementFilter)
            throws CertificateAccessException, BuildException {
        this.digestAlgorithms = digestAlgorithms;
        this.sandboxed = sandboxed;
        this.teamPrefix = teamPrefix;
        this.signingMode = signingMode;
        this.noInherit = noInherit;
        if (keyHolder != null) {
            this.signingConfig = new AppleCodeSigner(keyHolder, hashingAlgorithm, timestampClient, identifierOrgPrefix, buildLogger);
        } else {
            this.signingConfig = null;
        }
        this.entitlementFilter = entitlementFilter;
        this.entitlementsEnabled = entitlementsEnabled && keyHolder != null;
        if (this.entitlementsEnabled) {
            // Defaults are applied to a new empty dictionary, so the DYLD defaults are considered
            // here.
            NSDictionary dict = applyDefaultEntitlements(new NSDictionary());
            this.entitlements = new XmlEntitlementsBlob(dict);
            // The DER form exists only for signing modes that support the exec segment, and
            // createCodeDirectory reads exec flags from it.
            if (CodeDirectory.CodeDirectoryVersion.supportsExecSegment(signingMode)) {
                this.entitlementsDer = new DerEntitlementsBlob(dict);
            }
        }
        new SecureRandom().nextBytes(salt);
    }

    public void sign(File file) throws IOException, CertificateAccessException {
        // Fewer than 4 bytes cannot hold a Mach-O magic number.
        if (file.length() < 4) {
            throw new MachOWriter.InvalidMachoException(file);
        }

        // The header is prepared and rewritten on disk before the file is opened as a MachoFile
        // for signing.
        MachoFile.editFile(file, writer -> {
            writer.prepareForSigning();
            writer.writeHeader();
        });

        try (MachoFile machoFile = new MachoFile(file)) {
            if (!machoFile.isFat()) {
                signInPlace(file);
            } else {
                // Every slice of a fat file is signed with the same identifier, derived once from
                // the file.
                String identifier = resolveIdentifier(file);
                List<MachoFile.Architecture> architectures = machoFile.getArchitectures();
                byte[] primaryHash = null;
                for (MachoFile.Architecture architecture : architectures) {
                    ByteBuffer signed = buildSignature(architecture.getData(), identifier);
                    architecture.setData(signed);
                    // buildSignature overwrites this.primaryHash for each slice, so the first
                    // slice's value is saved here and restored after the loop.
                    if (primaryHash == null) {
                        primaryHash = this.primaryHash;
                    }
                }
                this.primaryHash = primaryHash;
                machoFile.save();
            }
        }
    }

    private void signInPlace(File file) throws IOException, CertificateAccessException {
        String identifier = resolveIdentifier(file);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            try (FileChannel channel = raf.getChannel()) {
                // The whole file is read into a heap buffer; its size is cast to int.
                ByteBuffer in = ByteBuffer.allocate((int) file.length());
                BinaryUtil.readFully(channel, in);
                ByteBuffer signedBuffer = buildSignature((ByteBuffer) in.position(0), identifier);
                raf.seek(0);
                BinaryUtil.writeFully(channel, (ByteBuffer) signedBuffer.position(0));
                // The file length is set to the signed buffer's limit, which removes any bytes
                // left beyond the new signature.
                raf.setLength(signedBuffer.limit());
            }
        }
    }

    private ByteBuffer buildSignature(@NotNull ByteBuffer in, String identifier) throws IOException, CertificateAccessException {
        MachOWriter writer = new MachOWriter(in);

        // The minimum OS version is raised only when entitlements are enabled.
        if (entitlementsEnabled) {
            writer.setMinimumVersion(MINIMUM_MACOS_VERSION);
        }

        ByteBuffer plist = embeddedPlist;
        // The plist is read from the binary only when no plist file was set and plistEmbedded is
        // true.
        if (plist == null && plistEmbedded) {
            final byte[] b = writer.getEmbeddedPlist();
            if (b != null) {
                plist = ByteBuffer.wrap(b);
                try {
                    NSDictionary dict = (NSDictionary) XMLPropertyListParser.parse(b);
                    NSObject identifierObj = dict.get("CFBundleIdentifier");
                    if (identifierObj instanceof NSString) {
                        final String oldIdentifier = ((NSString) identifierObj).getContent();
                        // When the embedded CFBundleIdentifier differs from the signing
                        // identifier, it is replaced by a salted hash of the same length, and that
                        // hash then becomes the identifier in the code directory and requirements.
                        if (!Objects.equals(oldIdentifier, identifier)) {
                            // replace the bundle identifier with a salted hash of the same length
                            StringBuilder sb = new StringBuilder(new String(b, StandardCharsets.UTF_8));
                            // The replacement is made by text position, so the old identifier must
                            // appear exactly once in the plist text.
                            int firstIndex = sb.indexOf(oldIdentifier);
                            if (firstIndex == -1) {
                                throw new RuntimeException("did not find " + identifier + " in " + sb);
                            }
                            if (sb.indexOf(oldIdentifier, firstIndex + 1) > -1) {
                                throw new RuntimeException("duplicate " + identifier + " in " + sb);
                            }
                            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                            sha1.update(salt);
                            sha1.update(identifier.getBytes(StandardCharsets.UTF_8));
                            // The result is "i." plus the URL-safe Base64 of the SHA-1, with '='
                            // and '_' turned into '-'; a SHA-1 encodes to 28 characters, so the
                            // full string has 30.
                            String identifierHashed = "i." + Base64.getUrlEncoder().encodeToString(sha1.digest()).replace('=', '-').replace('_', '-');
                            // The string is fitted to the old length: a 10-character identifier
                            // gets "i." plus 8 Base64 characters, and a 40-character one gets 10
                            // trailing 'x'.
                            if (identifierHashed.length() > oldIdentifier.length()) {
                                identifierHashed = identifierHashed.substring(0, oldIdentifier.length());
                            } else {
                                for (int i = identifierHashed.length(); i < oldIdentifier.length(); i++) {
                                    identifierHashed += 'x';
                                }
                            }
                            // A trailing '-' or '.' is replaced by 'x', which keeps the length
                            // unchanged.
                            if (identifierHashed.endsWith("-") || identifierHashed.endsWith(".")) {
                                identifierHashed = identifierHashed.substring(0, identifierHashed.length() - 1) + "x";
                            }
                            identifier = identifierHashed;
                            sb.replace(firstIndex, firstIndex + oldIdentifier.length(), identifierHashed);
                            final byte[] plistBytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                            // The check compares byte lengths, so an old identifier with
                            // multi-byte UTF-8 characters fails here, because the hashed string is
                            // ASCII.
                            if (plistBytes.length != b.length) {
                                throw new RuntimeException("new embedded plist length did not match");
                            }

                            // Equal length lets the plist be overwritten in the binary without
                            // moving any other data.
                            writer.replaceEmbeddedPlist(plistBytes);
                            plist = ByteBuffer.wrap(plistBytes);
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, including the checks above, is only printed, and signing
                    // goes on.
                    e.printStackTrace();
                }
            }
        }

        // The superblob collects all blobs of the signature, keyed by slot number.
        final ResourceTable<SigningMode> resourceTable = new ResourceTable<>(0xFADE0CC0);
        final byte[] requirements = getRequirements(identifier);

        int limit = in.limit();
        // The signature starts at the input end rounded up to 16, for example 1000 becomes 1008;
        // this offset is also the code limit, so the padding is hashed.
        int signatureStart = ExcludeMatcher.alignUp(limit, 16);

        // Entitlements are embedded only with a key holder and loaded entitlements, and only for
        // executables unless entitlementsForced is set.
        final boolean writeDerEntitlements = signingConfig != null && entitlements != null && (entitlementsForced || writer.isExecutable());
        final String identifierFinal = identifier;
        final ByteBuffer plistFinal = plist;
        // Every code directory uses the same identifier, requirements, offset and plist; only the
        // digest algorithm differs.
        final List<CodeDirectory> codeDirectories = digestAlgorithms.stream().map(digestAlgorithm -> createCodeDirectory(writer, identifierFinal, requirements, signatureStart, writeDerEntitlements, digestAlgorithm, plistFinal)).toList();
        final CodeDirectory primaryCodeDirectory = codeDirectories.getFirst();

        resourceTable.addEntry(0, primaryCodeDirectory);
        resourceTable.addEntry(SlotType.REQUIERMENTS.getValue(), new RequirementsBlob(requirements));

        if (writeDerEntitlements) {
            resourceTable.addEntry(SlotType.ENTITLEMENTS.getValue(), entitlements);
            if (entitlementsDer != null) {
                resourceTable.addEntry(SlotType.ENTITLEMENTS_DER.getValue(), entitlementsDer);
            }
        }

        // Alternate code directories take slots 0x1000, 0x1001 and so on, in the order of
        // digestAlgorithms.
        for (int i = 1; i < codeDirectories.size(); i++) {
            resourceTable.addEntry(0x1000 + i - 1, codeDirectories.get(i));
        }

        final SignatureBlob signatureBlob;

        int signatureOffset = signatureStart;
        // The space for page hashes is one hash of every algorithm per page, plus one page: offset
        // 8192, page size 4096 and digests of 20 and 32 bytes give (2+1)*52 = 156 bytes.
        int sigSize = digestAlgorithms.stream().mapToInt(DigestAlgorithm::getDigestLength).sum();
        int sigSpace = ((signatureOffset / primaryCodeDirectory.pageSize()) + 1) * sigSize;
        int flags = getSigningFlags();

        if (signingConfig != null) {
            // Room is reserved for the largest signature the signer can produce, because the blob
            // is sized before the data is signed.
            int signatureLength = signingConfig.getMaxSignatureLength();
            signatureBlob = new SignatureBlob(signatureLength);
            resourceTable.addEntry(0x010000, signatureBlob);
        } else {
            signatureBlob = null;
            // Without a key holder there is no CMS blob; bit 2 is set in the code directory flags
            // and 1500 bytes are added to the reserved space.
            flags |= 2;
            sigSpace += 1500;
        }

        int blobSize = resourceTable.size() + sigSpace;
        // The reserved size is rounded up to 512, for example 3100 becomes 3584.
        int alignedBlobSize = ExcludeMatcher.alignUp(blobSize, 512);

        // Any existing signature load command is removed before the new one is added.
        writer.removeCodeSignature();

        // add the code signature load command
        writer.addLoadCommand(new LoadCommand(29, 16, new LinkDataCommand(signatureOffset, alignedBlobSize)));

        // The link-edit segment is extended to cover the signature; it grows by the signature size
        // plus the 16-byte alignment padding.
        writer.setLinkEditEnd(signatureOffset + alignedBlobSize);
        writer.growLinkEdit(signatureOffset + alignedBlobSize - limit);
        // The header is rewritten before hashing, because the first code page contains the header
        // with the new load command.
        writer.writeHeader();

        LinkedHashMap<DigestAlgorithm, byte[]> digests = new LinkedHashMap<>();

        // All code directories are serialized with the same flags and over the same bytes up to
        // signatureOffset.
        final byte[] serialized = serializeCodeDirectory(writer, signatureOffset, primaryCodeDirectory, flags);
        // Only the primary directory's hash is kept as primaryHash, truncated to at most 20 bytes.
        primaryHash = truncateHash(digestAndStore(digests, primaryCodeDirectory.getDigestAlgorithm(), serialized));

        for (int i = 1; i < codeDirectories.size(); i++) {
            CodeDirectory codeDirectory = codeDirectories.get(i);
            byte[] alternateCodeDir = serializeCodeDirectory(writer, signatureOffset, codeDirectory, flags);
            digestAndStore(digests, codeDirectory.getDigestAlgorithm(), alternateCodeDir);
        }

        if (signatureBlob != null) {
            // The per-algorithm digests are passed to the signer only when there are two or more
            // code directories, or when forceBundleSlots is set.
            if (!forceBundleSlots && digests.size() < 2) {
                digests = null;
            }
            // The CMS signature always covers the serialized primary code directory.
            signatureBlob.setSignature(signingConfig.signData(serialized, digests));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resourceTable.write(new DataOutputStream(out));

        // The superblob is written at the signature offset; any reserved space not used by the
        // blob is left as it is.
        writer.setPosition(signatureOffset);
        writer.write(out.toByteArray());
        return writer.getBuffer();
    }

    /**
     * Hashes the bytes with the JCA algorithm name and records the result under the algorithm, so
     * the map keeps code directory order.
     */
    private byte[] digestAndStore(LinkedHashMap<DigestAlgorithm, byte[]> digests, DigestAlgorithm digestAlgorithm, byte[] serialized) {
        byte[] result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.getAlgorithmName());
            result = messageDigest.digest(serialized);
            digests.put(digestAlgorithm, result);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Setting the buffer limit to the signature offset keeps the signature area out of the hashed
     * code pages.
     */
    private static byte[] serializeCodeDirectory(MachOWriter writer, int signatureOffset, CodeDirectory primaryCodeDirectory, int flags) {
        primaryCodeDirectory.setFlags(flags);
        ByteBuffer codeData = writer.getBuffer().limit(signatureOffset);
        primaryCodeDirectory.addCodePages(codeData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            primaryCodeDirectory.write(new DataOutputStream(out));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    @NotNull
    private CodeDirectory createCodeDirectory(MachOWriter writer, String identifier, byte[] requirements, int signatureOffset, boolean writeDerEntitlements, DigestAlgorithm digestAlgorithm, ByteBuffer plist) {
        CodeDirectory codeDirectory = new CodeDirectory(identifier, getTeamId(), signingMode, 0xC, digestAlgorithm);
        codeDirectory.setCodeLimit(signatureOffset);
        codeDirectory.addSpecialSlot(SlotType.REQUIERMENTS, ByteBuffer.wrap(requirements));
        if (writeDerEntitlements) {
            codeDirectory.addSpecialSlot(SlotType.ENTITLEMENTS, ByteBuffer.wrap(entitlements.toBytes()));
            if (entitlementsDer != null) {
                codeDirectory.addSpecialSlot(SlotType.ENTITLEMENTS_DER, ByteBuffer.wrap(entitlementsDer.toBytes()));
            }
        }
        if (plist != null) {
            // Rewinding matters because the same buffer is hashed again for every digest algorithm
            // and every slice.
            codeDirectory.addSpecialSlot(SlotType.INFO, plist.rewind());
        }
        if (resourceDir != null) {
            codeDirectory.addSpecialSlot(SlotType.RESOURCE_DIR, resourceDir.rewind());
        }

        // The exec segment is set only when the binary has a text segment.
        writer.findTextSegment().ifPresent(textSegment -> {
            // The lowest bit marks executables. Both get-task-allow and run-unsigned-code map to
            // CS_EXECSEG_ALLOW_UNSIGNED.
            long execSegFlags = writer.isExecutable() ? CS_EXECSEG_MAIN_BINARY : 0;
            // Without DER entitlements, only the main-binary flag can be set.
            if (entitlementsDer != null) {
                execSegFlags |= ((entitlementsDer.getBoolean("get-task-allow") ? CS_EXECSEG_ALLOW_UNSIGNED : 0) |
                        (entitlementsDer.getBoolean("run-unsigned-code") ? CS_EXECSEG_ALLOW_UNSIGNED : 0) |
                        (entitlementsDer.getBoolean("com.apple.private.cs.debugger") ? CS_EXECSEG_DEBUGGER : 0) |
                        (entitlementsDer.getBoolean("dynamic-codesigning") ? CS_EXECSEG_JIT : 0) |
                        (entitlementsDer.getBoolean("com.apple.private.skip-library-validation") ? CS_EXECSEG_SKIP_LV : 0) |
                        (entitlementsDer.getBoolean("com.apple.private.amfi.can-load-cdhash") ? CS_EXECSEG_CAN_LOAD_CDHASH : 0) |
                        (entitlementsDer.getBoolean("com.apple.private.amfi.can-execute-cdhash") ? CS_EXECSEG_CAN_EXEC_CDHASH : 0));
            }

            // The segment is described by the text segment's file offset and file size.
            codeDirectory.setExecSegment(textSegment.getFileOffset(), textSegment.getFileSize(), execSegFlags);
        });
        return codeDirectory;
    }

    /**
     * Allows buildSignature to read the Info plist from the binary when no plist file was set.
     */
    public void setPlistEmbedded(boolean plistEmbedded) {
        this.plistEmbedded = plistEmbedded;
    }

    /**
     * When set, requirements are built from the identifier and the team ID; otherwise a default
     * requirements blob is used.
     */
    public void setCustomRequirements(boolean customRequirements) {
        this.customRequirements = customRequirements;
    }

    /**
     * Forces the per-algorithm digests into the CMS signature even when only one code directory
     * exists.
     */
    public void setForceBundleSlots(boolean forceBundleSlots) {
        this.forceBundleSlots = forceBundleSlots;
    }

    public boolean isEntitlementsForced() {
        return entitlementsForced;
    }

    /**
     * Embeds entitlements in non-executable binaries as well.
     */
    public void setEntitlementsForced(boolean entitlementsForced) {
        this.entitlementsForced = entitlementsForced;
    }

    public DigestAlgorithm getPrimaryAlgorithm() {
        return digestAlgorithms.getFirst();
    }

    /**
     * Requirements are computed from the identifier actually used, which may be the hashed
     * identifier from the embedded plist.
     */
    private byte[] getRequirements(String identifier) {
        if (customRequirements) {
            RequirementsBlob2 requirementsBlob2 = new RequirementsBlob2(identifier, getTeamId());
            return requirementsBlob2.toBytes();
        } else {
            RequirementsBlob2 requirementsBlob2 = new RequirementsBlob2();
            return requirementsBlob2.toBytes();
        }
    }

    /**
     * SHA-1 (20 bytes) is returned unchanged, while SHA-256 (32 bytes) is cut to its first 20
     * bytes.
     */
    public static byte[] truncateHash(byte[] hash) {
        if (hash.length > 20) {
            return Arrays.copyOfRange(hash, 0, 20);
        }
        return hash;
    }

    /**
     * Uses the identifier set by a setter rather than one derived from a file, a single code
     * directory of the primary algorithm, and hashes the supplied data without paging it.
     */
    public byte[] buildDetachedSignature(long codeLimit, byte[] unpagedData) throws IOException, CertificateAccessException {
        CodeDirectory primaryCodeDirectory = new CodeDirectory(identifier, getTeamId(), signingMode, 0, getPrimaryAlgorithm());

        final byte[] requirements = getRequirements(identifier);
        primaryCodeDirectory.setUnpagedData(codeLimit, unpagedData);
        primaryCodeDirectory.addSpecialSlot(SlotType.REQUIERMENTS, ByteBuffer.wrap(requirements));

        final ResourceTable resourceTable = new ResourceTable(0xFADE0CC0);
        resourceTable.addEntry(0, primaryCodeDirectory);
        resourceTable.addEntry(SlotType.REQUIERMENTS.getValue(), new RequirementsBlob(requirements));
        if (signingConfig != null) {
            if (entitlements != null) {
                resourceTable.addEntry(SlotType.ENTITLEMENTS.getValue(), entitlements);
                if (entitlementsDer != null) {
                    resourceTable.addEntry(SlotType.ENTITLEMENTS_DER.getValue(), entitlementsDer);
                }
            }

            final SignatureBlob signatureBlob = new SignatureBlob(signingConfig.getMaxSignatureLength());
            resourceTable.addEntry(0x010000, signatureBlob);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            primaryCodeDirectory.write(new DataOutputStream(out));
            byte[] serialized = out.toByteArray();
            // Detached signatures never carry the per-algorithm digest map.
            signatureBlob.setSignature(signingConfig.signData(serialized, null));
        } else {
            // Without a key holder, the only change is bit 2 in the code directory flags; no
            // signature blob is added.
            primaryCodeDirectory.setFlags(2);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resourceTable.write(new DataOutputStream(out));
        return out.toByteArray();
    }

    public void writeAppleDoubleFile(File file, boolean createMacOSXFolder) throws IOException, CertificateAccessException {
        final Map<String, byte[]> signatureMap = buildSignatureMap(file);

        // The target is "._name" beside the file, or inside a "__MACOSX" subfolder when requested.
        File targetFile =  new File(file.getParentFile().getAbsolutePath() + (createMacOSXFolder ? "/__MACOSX//._" : "/._") + file.getName());
        // Only a single missing directory level can be created, and a failure is not reported.
        targetFile.getParentFile().mkdir();

        AppleDoubleWriter.writeArchive(targetFile, signatureMap);
    }

    public boolean hasEntitlements() {
        return entitlements != null;
    }

    /**
     * Returns the subject of the first loaded certificate, or an empty string without a key holder
     * or certificates.
     */
    public String getCertificateName() {
        if (signingConfig == null) {
            return "";
        }
        try {
            List<X509Certificate> certificates = signingConfig.getContext().loadCertificates();
            return certificates.isEmpty() ? "" : certificates.getFirst().getSubjectX500Principal().getName();
        } catch (CertificateException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTeamId() {
        // The team ID is the certificate's organizational unit; it is an empty string when there
        // is no key holder.
        return signingConfig == null ? "" : signingConfig.getOrganizationalUnit();
    }

    /**
     * Hashes the whole file as code pages and returns the signature pieces under extended
     * attribute names, sorted by key.
     */
    public Map<String, byte[]> buildSignatureMap(File file) throws IOException, CertificateAccessException {
        String ident = resolveIdentifier(file);
        final CodeDirectory primaryCodeDirectory = new CodeDirectory(ident, getTeamId(), signingMode, 0, getPrimaryAlgorithm());
        final byte[] requirements = getRequirements(ident);

        primaryCodeDirectory.addCodePages(BinaryUtil.readToBuffer(file));
        primaryCodeDirectory.addSpecialSlot(SlotType.REQUIERMENTS, ByteBuffer.wrap(requirements));

        if (signingConfig != null && entitlements != null) {
            primaryCodeDirectory.addSpecialSlot(SlotType.ENTITLEMENTS, ByteBuffer.wrap(entitlements.toBytes()));
            if (entitlementsDer != null) {
                primaryCodeDirectory.addSpecialSlot(SlotType.ENTITLEMENTS_DER, ByteBuffer.wrap(entitlementsDer.toBytes()));
            }
        }
        int flags = getSigningFlags();
        // Without a key holder, bit 2 is added to the flags, the same as in buildSignature.
        if (signingConfig == null) {
            flags |= 2;
        }
        primaryCodeDirectory.setFlags(flags);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        primaryCodeDirectory.write(new DataOutputStream(out));
        byte[] serializedCodeDir = out.toByteArray();

        TreeMap<String, byte[]> resultMap = new TreeMap<>();
        resultMap.put("com.apple.cs.CodeRequirements", requirements);
        resultMap.put("com.apple.cs.CodeDirectory", serializedCodeDir);
        if (signingConfig != null) {
            // The signature covers the serialized code directory; entitlements are added only when
            // a key holder exists.
            resultMap.put("com.apple.cs.CodeSignature", signingConfig.signData(serializedCodeDir, null));
            if (entitlements != null) {
                resultMap.put("com.apple.cs.CodeEntitlements", entitlements.toBytes());
            }
        }
        return resultMap;
    }

    /**
     * A null or blank identifier falls back to the file name without its extension, so "tool.bin"
     * gives "tool".
     */
    private String resolveIdentifier(File file) {
        String ident;
        if (this.identifier == null || this.identifier.trim().isEmpty()) {
            String name = file.getName();
            ident = stripExtension(name);
        } else {
            ident = this.identifier;
        }
        return ident;
    }

    @NotNull
    private static String stripExtension(String name) {
        // Only the last extension is removed: "a.tar.gz" gives "a.tar", and ".profile" gives an
        // empty string.
        int idx = name.lastIndexOf('.');
        if (idx > -1) {
            name = name.substring(0, idx);
        }
        return name;
    }

    public byte[] getPrimaryHash() {
        return primaryHash;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIdentifierFromName(String name) {
        this.identifier = stripExtension(name);
    }

    /**
     * The prefix loses its last segment, so prefix "a.b.c" and name "Tool.app" give "a.b.Tool"; a
     * null prefix leaves just the stripped name.
     */
    public void setIdentifierWithPrefix(String name, @Nullable String organizationalPrefix) {
        this.identifier = (organizationalPrefix == null ? "" : stripLastSegment(organizationalPrefix) + ".") + stripExtension(name);
    }

    private static String stripLastSegment(String name) {
        int idx = name.lastIndexOf('.');
        if (idx > -1) {
            name = name.substring(0, idx);
        }
        return name;
    }

    public void setEmbeddedPlistFile(File embeddedPlistFile) throws IOException {
        // Passing null clears a previously set plist.
        this.embeddedPlist = embeddedPlistFile == null ? null : BinaryUtil.readToBuffer(embeddedPlistFile);
    }

    public void setResourceDirFile(File resourceDirFile) throws IOException {
        this.resourceDir = resourceDirFile == null ? null : BinaryUtil.readToBuffer(resourceDirFile);
    }

    /**
     * With entitlements enabled and a key holder, the defaults are merged into the file's
     * dictionary and serialized again; otherwise the file bytes are used verbatim.
     */
    public void loadEntitlements(File entitlementsFile) throws IOException, BuildException {
        NSObject nsObject;
        try {
            nsObject = PropertyListParser.parse(entitlementsFile);
        } catch (PropertyListFormatException | ParseException | ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }

        if (nsObject instanceof NSDictionary dictionary) {
            if (entitlementsEnabled && signingConfig != null) {
                applyDefaultEntitlements(dictionary);
                entitlements = new XmlEntitlementsBlob(dictionary);
            } else {
                entitlements = new XmlEntitlementsBlob(ExcludeMatcher.readFileContent(entitlementsFile));
            }
            if (CodeDirectory.CodeDirectoryVersion.supportsExecSegment(signingMode)) {
                // The DER form is always built from the parsed dictionary, including merged
                // defaults, but only for signing modes that support the exec segment.
                entitlementsDer = new DerEntitlementsBlob(dictionary);
            }
        } else {
            // Only a dictionary root is accepted.
            throw new BuildException("Entitlements root unknown " + nsObject + ". The file " + entitlementsFile + " must contain a dictionary root element.");
        }
    }

    private NSDictionary applyDefaultEntitlements(NSDictionary nsDictionary) {
        // Tells whether the dictionary was empty, so the DYLD defaults are never added to a loaded
        // file that already has entries.
        boolean firstStart = nsDictionary.isEmpty();
        for (String key : RUNTIME_ENTITLEMENT_KEYS) {
            nsDictionary.put(key, true);
        }
        if (sandboxed) {
            for (String key : SANDBOX_KEYS) {
                nsDictionary.put(key, true);
            }
            // Inheritance keys are added only for sandboxed signing, and only when noInherit is
            // false.
            if (!noInherit) {
                for (String key : INHERIT_KEYS) {
                    nsDictionary.put(key, true);
                }
            }
        }
        if (firstStart) {
            for (Map.Entry<String, Boolean> entry : DYLD_DEFAULTS.entrySet()) {
                if (entitlementFilter.apply(entry.getKey(), entry.getValue())) {
                    // When the filter accepts, the key is stored as true, even though its default
                    // value is false.
                    nsDictionary.put(entry.getKey(), true);
                }
            }
        }
        // The identifiers are filled in only when both a team prefix and the certificate's
        // organizational unit are non-empty, and existing keys are kept; unit "T1" and prefix
        // "app" give "T1.app".
        if (teamPrefix != null && !teamPrefix.isEmpty() && signingConfig != null && signingConfig.getOrganizationalUnit() != null && !signingConfig.getOrganizationalUnit().isEmpty()) {
            if (!nsDictionary.containsKey(APP_ID_KEY)) {
                nsDictionary.put(APP_ID_KEY, signingConfig.getOrganizationalUnit() + "." + teamPrefix);
            }
            if (!nsDictionary.containsKey(TEAM_ID_KEY)) {
                nsDictionary.put(TEAM_ID_KEY, signingConfig.getOrganizationalUnit());
            }
        }
        return nsDictionary;
    }

    private int getSigningFlags() {
        // Returns flag 0x10000 when entitlements are enabled, and 0 otherwise.
        return entitlementsEnabled ? 0x10000 : 0;
    }
}
