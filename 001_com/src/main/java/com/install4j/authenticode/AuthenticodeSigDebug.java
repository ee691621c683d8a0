/*
 * Reads an Authenticode signature blob (CMS SignedData), optionally behind an 8-byte
 * WIN_CERTIFICATE header, and prints diagnostics for each signer, with an optional check against a
 * Windows PE file. main parses the CMS with Bouncy Castle and extracts the encapsulated content
 * once. For each SignerInformation it then looks up the certificate, compares the signed
 * messageDigest attribute with a freshly computed digest, and runs CMS verification. A failed
 * verification goes on to printSignatureDebug, which performs the RSA operation by hand to inspect
 * the PKCS#1 v1.5 block. When the content parses as SpcIndirectDataContent and a PE path was
 * given, computeAuthenticodeHash hashes the file minus the checksum, the security directory entry
 * and the certificate table, and compares the result with the embedded digest.
 */
package com.install4j.authenticode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

/**
 * A small Authenticode signature debugging tool that prints:
 *  - CMS content type
 *  - signer digest / encryption algorithms
 *  - signer certificate subject/issuer/serial
 *  - signedAttrs.messageDigest vs digest(encapsulated content)
 *  - signature verification result (CMS)
 *  - if CMS verification fails: a PKCS#1 v1.5 padding dump + DigestInfo parse + digest(signedAttrsDER) comparison
 *  - optional: computed Authenticode PE hash vs SpcIndirectDataContent.digest
 *
 * Usage:
 *   java AuthenticodeSigDebug sig.p7b
 *   java AuthenticodeSigDebug sig.bin
 *   java AuthenticodeSigDebug sig.p7b file.exe     (also compares PE authentihash)
 */
public final class AuthenticodeSigDebug {

  public static void main(String[] args) throws Exception {
    // Exits with status 2 when no signature path is given; the second argument, the PE file, is
    // optional.
    if (args.length < 1) {
      System.err.println("Usage: AuthenticodeSigDebug <sig.bin|sig.p7b> [file.exe]");
      System.exit(2);
    }

    // Registration must come before findSignerCertificate and the verifier builder, which both ask
    // for the provider by the name "BC"; without it those lookups fail.
    Security.addProvider(new BouncyCastleProvider());

    Path sigPath = Path.of(args[0]);
    // peFile stays null without a second argument, which later turns off only the PE hash
    // comparison.
    Path peFile = (args.length >= 2) ? Path.of(args[1]) : null;

    byte[] sig = Files.readAllBytes(sigPath);

    // A WIN_CERTIFICATE structure has an 8-byte header (length DWORD, revision, cert type) before the CMS.
    // Heuristic: no SEQUENCE tag (0x30) at the start, but one at offset 8.
    if (sig.length > 8 && (sig[0] != 0x30) && sig[8] == 0x30) {
      sig = Arrays.copyOfRange(sig, 8, sig.length);
      System.out.println("Detected WIN_CERTIFICATE wrapper; stripped first 8 bytes.");
    }

    // The constructor parses the bytes as a ContentInfo holding SignedData; malformed input throws
    // a CMSException, which ends the program because main declares throws Exception.
    CMSSignedData cms = new CMSSignedData(sig);

    System.out.println("CMS ContentType OID: " + cms.getSignedContentTypeOID());
    System.out.println("Has encapsulated content: " + (cms.getSignedContent() != null));

    Store<X509CertificateHolder> certStore = cms.getCertificates();
    SignerInformationStore signerStore = cms.getSignerInfos();
    System.out.println("Signer count: " + signerStore.size());

    // Both stay null when there is no encapsulated content; encapContentOctets feeds the
    // SpcIndirectDataContent parse, while digestedContent is what gets hashed for the
    // messageDigest comparison.
    byte[] encapContentOctets = null;
    byte[] digestedContent = null;
    if (cms.getSignedContent() != null) {
      Object content = cms.getSignedContent().getContent();
      // byte[] content is used as is, and ASN.1 content as its DER encoding. Otherwise the value
      // stays null, and both the messageDigest check and the SpcIndirectDataContent parse are skipped.
      if (content instanceof byte[]) encapContentOctets = (byte[]) content;
      else if (content instanceof ASN1Encodable) encapContentOctets = ((ASN1Encodable) content).toASN1Primitive().getEncoded(ASN1Encoding.DER);
      // digestedContent holds whatever write() emits for the signed content, and the messageDigest
      // comparison below hashes this rather than encapContentOctets.
      ByteArrayOutputStream contentOut = new ByteArrayOutputStream();
      cms.getSignedContent().write(contentOut);
      digestedContent = contentOut.toByteArray();
    }

    // Each signer is handled on its own: certificate lookup, digest check, verification and the PE
    // hash all repeat per signer, so with a PE path the file is hashed once for each signer.
    for (SignerInformation si : signerStore.getSigners()) {
      System.out.println();
      System.out.println("=== Signer ===");
      System.out.println("DigestAlgOID: " + si.getDigestAlgOID() + " (" + digestNameForOid(si.getDigestAlgOID()) + ")");
      System.out.println("EncryptionAlgOID: " + si.getEncryptionAlgOID());
      byte[] encParams = si.getEncryptionAlgParams();
      System.out.println("EncryptionAlgParams: " + (encParams == null ? "<none>" : "len=" + encParams.length));

      // Find signer certificate by SignerIdentifier
      X509Certificate signerCert = findSignerCertificate(certStore, si);
      if (signerCert != null) {
        System.out.println("Cert Subject: " + signerCert.getSubjectX500Principal());
        System.out.println("Cert Issuer : " + signerCert.getIssuerX500Principal());
        // The serial prints in lowercase hexadecimal without leading zeros, as
        // BigInteger.toString(16) gives it.
        System.out.println("Cert Serial : " + signerCert.getSerialNumber().toString(16));
      } else {
        System.out.println("Cert: <not found in CMS cert set for this SignerIdentifier>");
      }

      // signedAttrs.messageDigest
      byte[] messageDigest = extractMessageDigest(si.getSignedAttributes());
      if (messageDigest != null) {
        System.out.println("signedAttrs messageDigest: " + toHex(messageDigest));
      } else {
        System.out.println("signedAttrs messageDigest: <missing>");
      }

      // digest(encapContentOctets) using digest alg from SignerInfo
      if (encapContentOctets != null && messageDigest != null) {
        // digestNameForOid maps only the four SHA OIDs to JCA names; any other OID reaches
        // getInstance unchanged, and a NoSuchAlgorithmException there ends the program.
        String mdName = digestNameForOid(si.getDigestAlgOID());
        MessageDigest md = MessageDigest.getInstance(mdName);
        byte[] computed = md.digest(digestedContent);
        System.out.println("digest(encapContent)      : " + toHex(computed));
        // isEqual checks length and contents together, so digests of different sizes simply report
        // false.
        System.out.println("messageDigest matches?    : " + MessageDigest.isEqual(messageDigest, computed));
      }

      // CMS signature verification (BC)
      if (signerCert != null) {
        // Any exception from building the verifier or from verifying counts as a failed
        // verification, so the debug dump below still runs.
        boolean ok;
        try {
          SignerInformationVerifier verifier =
              new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerCert);
          ok = si.verify(verifier);
        } catch (Exception e) {
          ok = false;
          System.out.println("Signer verify threw: " + e.getClass().getName() + ": " + e.getMessage());
        }
        System.out.println("Signer verifies?          : " + ok);

        if (!ok) {
          // Runs only when a certificate was found, since the manual RSA check needs its public
          // key.
          printSignatureDebug(si, signerCert);
        }
      }

      // Optional: EXE-specific SpcIndirectDataContent.digest parsing
      if (encapContentOctets != null) {
        // A null result, which comes from any parse error, prints a message instead of failing;
        // the PE comparison needs the embedded digest OID and value, so it runs only after a
        // successful parse.
        IndirectDataContent idc = parseIndirectDataContent(encapContentOctets);
        if (idc != null) {
          System.out.println("SpcIndirectDataContent digestAlgOID: " + idc.digestOid + " (" + digestNameForOid(idc.digestOid) + ")");
          System.out.println("SpcIndirectDataContent digest      : " + toHex(idc.digest));

          if (peFile != null) {
            // I/O or format errors from the PE file are not caught here and end the program.
            byte[] pe = computeAuthenticodeHash(peFile, idc.digestOid);
            System.out.println("Computed PE authentihash           : " + toHex(pe));
            System.out.println("PE hash matches embedded?          : " + MessageDigest.isEqual(idc.digest, pe));
          }
        } else {
          System.out.println("SpcIndirectDataContent: <could not parse>");
        }
      }
    }
  }

  // ===== Debugging / manual verification helpers =====

  private static X509Certificate findSignerCertificate(Store<X509CertificateHolder> certs, SignerInformation si) throws Exception {
    // Matches certificates against the signer's SignerIdentifier; only the first match is used,
    // and no match gives null, which makes main skip verification.
    Collection<X509CertificateHolder> matches = certs.getMatches(si.getSID());
    if (matches == null || matches.isEmpty()) return null;
    X509CertificateHolder ch = matches.iterator().next();
    // Conversion to a JCA X509Certificate uses the provider registered in main.
    return new JcaX509CertificateConverter().setProvider("BC").getCertificate(ch);
  }

  /**
   * Returns null when there are no signed attributes or no messageDigest attribute; otherwise only
   * the first value in the attribute's set is read, and a value that is not an OCTET STRING makes
   * getInstance throw.
   */
  private static byte[] extractMessageDigest(AttributeTable attrs) {
    if (attrs == null) return null;
    Attribute attr = attrs.get(CMSAttributes.messageDigest);
    if (attr == null) return null;
    ASN1Set vals = attr.getAttrValues();
    ASN1OctetString os = ASN1OctetString.getInstance(vals.getObjectAt(0));
    return os.getOctets();
  }

  /**
   * Any parse problem, such as bytes that are not DER, a short sequence or an element of the wrong
   * type, is caught and reported as null, so the caller only tests for null.
   */
  private static IndirectDataContent parseIndirectDataContent(byte[] spcIndirectDataContentDer) {
    try {
      // SpcIndirectDataContent ::= SEQUENCE { data SpcAttributeTypeAndOptionalValue, messageDigest DigestInfo }
      ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(spcIndirectDataContentDer));
      if (seq.size() < 2) return null;

      // messageDigest is the second element
      ASN1Sequence digestInfoSeq = ASN1Sequence.getInstance(seq.getObjectAt(1));
      // DigestInfo is read as an AlgorithmIdentifier followed by an OCTET STRING; the first
      // element of the outer sequence, the SpcAttributeTypeAndOptionalValue, is never examined.
      AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(digestInfoSeq.getObjectAt(0));
      ASN1OctetString digestOs = ASN1OctetString.getInstance(digestInfoSeq.getObjectAt(1)); // digest is [1]
      return new IndirectDataContent(alg.getAlgorithm().getId(), digestOs.getOctets());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Pairs the embedded digest's algorithm OID, as a dotted string, with its raw digest bytes, as
   * read by parseIndirectDataContent.
   */
  private static final class IndirectDataContent {
    final String digestOid;
    final byte[] digest;

    IndirectDataContent(String digestOid, byte[] digest) {
      this.digestOid = digestOid;
      this.digest = digest;
    }
  }

  /**
   * Hashes every byte from 0 to the file size except the CheckSum field, the 8-byte security
   * directory entry and the certificate table that entry points to. Example: a PE32+ file with its
   * optional header at 0x98 and a certificate table at 0x5000 of size 0x800 in a 0x5800-byte file
   * excludes [0xD8,0xDC), [0x128,0x130) and [0x5000,0x5800), so [0,0xD8), [0xDC,0x128) and
   * [0x130,0x5000) are hashed.
   */
  private static byte[] computeAuthenticodeHash(Path peFile, String digestAlgOid) throws IOException {
    String jceName = digestNameForOid(digestAlgOid);
    MessageDigest md;
    try {
      // A lookup failure is wrapped in IOException, keeping the unsupported OID in the message.
      md = MessageDigest.getInstance(jceName);
    } catch (Exception e) {
      throw new IOException("Unsupported digest OID for MessageDigest: " + digestAlgOid, e);
    }

    try (FileChannel ch = FileChannel.open(peFile, StandardOpenOption.READ)) {
      long fileSize = ch.size();

      // DOS header: e_lfanew at 0x3C (uint32)
      long e_lfanew = readUInt32(ch, 0x3C);

      // "PE\0\0"
      int pe0 = (int) readUInt32(ch, e_lfanew);
      // 0x00004550 is the little-endian read of the bytes 'P','E',0,0; any other value stops here,
      // while an e_lfanew pointing past the end makes readBytes throw first.
      if (pe0 != 0x00004550) throw new IOException("Not a PE file (missing PE\\0\\0 signature).");

      long coffHeader = e_lfanew + 4;
      // The COFF header is 20 bytes, with SizeOfOptionalHeader at +16. The
      // optional header follows right after it.
      int sizeOfOptionalHeader = (int) readUInt16(ch, coffHeader + 16);
      long optHeader = coffHeader + 20;

      // Reading SizeOfOptionalHeader bytes means a header that claims to run past the end of the
      // file fails with a short-read IOException.
      PeSecurityInfo psi = parsePeSecurityInfo(readBytes(ch, optHeader, sizeOfOptionalHeader), optHeader);

      // Bytes up to the end of the file are hashed, including any data after the furthest raw
      // section end.
      long hashEnd = fileSize;

      // Exclusions in file-offset space
      List<long[]> excludes = new ArrayList<>();
      excludes.add(new long[]{psi.checksumOffset, psi.checksumOffset + 4});          // checksum
      excludes.add(new long[]{psi.securityEntryOffset, psi.securityEntryOffset + 8}); // security dir entry (offset+size)
      // A zero offset or size means the entry is empty and no certificate range is excluded; a
      // table starting at or past the file end is ignored, and one running past it is cut at
      // hashEnd.
      if (psi.certOffset > 0 && psi.certSize > 0) {
        long crtStart = psi.certOffset;
        long crtEnd = psi.certOffset + psi.certSize;
        if (crtStart < hashEnd) {
          excludes.add(new long[]{crtStart, Math.min(crtEnd, hashEnd)});
        }
      }
      // mergeRanges and the walk below both rely on ranges in ascending order of start.
      excludes.sort(Comparator.comparingLong(range -> range[0]));
      excludes = mergeRanges(excludes);

      // Hash ranges: [0..hashEnd) minus excludes
      long pos = 0;
      // pos is the first byte not yet hashed: each exclusion hashes the gap before it and then
      // jumps past it, and Math.max keeps pos from moving backwards over overlaps.
      for (long[] ex : excludes) {
        long exStart = clamp(ex[0], 0, hashEnd);
        long exEnd = clamp(ex[1], 0, hashEnd);
        if (pos < exStart) hashRange(ch, md, pos, exStart);
        pos = Math.max(pos, exEnd);
      }
      // Hashes the tail after the last exclusion, which is empty when the certificate table ends
      // the file.
      if (pos < hashEnd) hashRange(ch, md, pos, hashEnd);

      return md.digest();
    }
  }

  /**
   * Holds absolute file offsets of the regions excluded from the hash, plus the raw security
   * directory values; certOffset is used directly as a file offset, not translated from an RVA.
   */
  private static final class PeSecurityInfo {
    final long checksumOffset;
    final long securityEntryOffset; // points to IMAGE_DATA_DIRECTORY[4]
    final long certOffset;
    final long certSize;

    PeSecurityInfo(long checksumOffset, long securityEntryOffset, long certOffset, long certSize) {
      this.checksumOffset = checksumOffset;
      this.securityEntryOffset = securityEntryOffset;
      this.certOffset = certOffset;
      this.certSize = certSize;
    }
  }

  /**
   * Walks the optional header field by field to find CheckSum and data directory entry 4. For PE32
   * the skips add up to 2+2+20+4+4+8+12+12 = 64 (0x40), and the directories start at 0x60. PE32+
   * has no BaseOfData and an 8-byte ImageBase, so CheckSum is again at 0x40, but its wider stack
   * and heap fields put the directories at 0x70. Returned offsets are converted to file offsets.
   */
  private static PeSecurityInfo parsePeSecurityInfo(byte[] optionalHeader, long optionalHeaderOffsetInFile) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(optionalHeader).order(ByteOrder.LITTLE_ENDIAN);

    int magic = Short.toUnsignedInt(bb.getShort()); // offset 0
    boolean pe32Plus;
    // Only the PE32 and PE32+ magics are accepted; the flag then selects the field widths skipped
    // below.
    if (magic == 0x10B) pe32Plus = false;      // PE32
    else if (magic == 0x20B) pe32Plus = true;  // PE32+
    else throw new IOException("Unknown OptionalHeader magic: 0x" + Integer.toHexString(magic));

    // We need offsets relative to OptionalHeader start.
    // ImageBase differs (4 vs 8 bytes), but we don't need it for hashing.
    // Checksum offset is at: 64 bytes (0x40) in both PE32 and PE32+
    // Security entry is data directory index 4: (IMAGE_DIRECTORY_ENTRY_SECURITY).
    //
    // Layout refresher (OptionalHeader):
    // Offset 0: Magic
    // Offset 2: MajorLinkerVersion, MinorLinkerVersion
    // Checksum at 0x40
    // Then Subsystem, DllCharacteristics, DataDirectory at 0x60 (PE32) / 0x70 (PE32+)
    //
    // We'll just walk with assumed standard fixed header sizes.

    bb.position(bb.position() + 2); // linker versions
    // These twenty bytes are five DWORDs: SizeOfCode, SizeOfInitializedData,
    // SizeOfUninitializedData, AddressOfEntryPoint and BaseOfCode.
    bb.position(bb.position() + 20); // code sizes, entry point, BaseOfCode
    if (!pe32Plus) {
      // BaseOfData exists only in PE32
      bb.position(bb.position() + 4);
    }
    if (pe32Plus) {
      bb.position(bb.position() + 8); // ImageBase 8 bytes
    } else {
      bb.position(bb.position() + 4); // ImageBase 4 bytes
    }
    bb.position(bb.position() + 8);  // SectionAlignment, FileAlignment
    bb.position(bb.position() + 12); // MajorOperatingSystemVersion... (6 * WORD)
    bb.position(bb.position() + 12); // Win32VersionValue, SizeOfImage, SizeOfHeaders

    // The position is recorded before the skip so the CheckSum location is known for both layouts;
    // it comes out as 64.
    int checksumPosInOpt = bb.position();
    bb.position(bb.position() + 4);  // Checksum

    bb.position(bb.position() + 2);  // Subsystem
    bb.position(bb.position() + 2);  // DllCharacteristics

    // Stack/Heap reserve/commit fields:
    if (pe32Plus) bb.position(bb.position() + 8 * 4); // 4 * UIntPtr
    else bb.position(bb.position() + 4 * 4);          // 4 * DWORD

    bb.position(bb.position() + 4); // LoaderFlags
    // NumberOfRvaAndSizes must be at least 5 for index 4 to exist, which the check below enforces.
    int numberOfRvaAndSizes = bb.getInt();

    // Data directories start here, 8 bytes per entry
    int dataDirStart = bb.position();
    int entrySize = 8;

    // Index 4 (Security)
    int securityIndex = 4;
    // Entry 4 sits 32 bytes into the directory table, at 0x80 for PE32 and 0x90 for PE32+.
    int securityEntryOffsetInOpt = dataDirStart + securityIndex * entrySize;

    // Both the declared entry count and the bytes actually read must cover the entry; otherwise
    // the method throws instead of returning offsets.
    if (numberOfRvaAndSizes < securityIndex + 1 || securityEntryOffsetInOpt + entrySize > optionalHeader.length) {
      throw new IOException("OptionalHeader has no security data directory entry.");
    }

    ByteBuffer dd = ByteBuffer.wrap(optionalHeader, securityEntryOffsetInOpt, entrySize).order(ByteOrder.LITTLE_ENDIAN);
    long certOffset = Integer.toUnsignedLong(dd.getInt()); // this is a FILE OFFSET for security directory
    long certSize = Integer.toUnsignedLong(dd.getInt());

    long checksumOffset = optionalHeaderOffsetInFile + checksumPosInOpt;
    long securityEntryOffset = optionalHeaderOffsetInFile + securityEntryOffsetInOpt;

    return new PeSecurityInfo(checksumOffset, securityEntryOffset, certOffset, certSize);
  }

  /**
   * Streams [start, end) through the digest in 128 KiB chunks using positional reads, which leave
   * the channel's own position untouched; a 300 KiB range, for example, takes reads of 128, 128
   * and 44 KiB. A read returning -1 or 0 before the range is done throws.
   */
  private static void hashRange(FileChannel ch, MessageDigest md, long start, long end) throws IOException {
    long pos = start;
    ByteBuffer buf = ByteBuffer.allocate(128 * 1024);
    long remaining = end - start;
    while (remaining > 0) {
      buf.clear();
      // The limit caps each read at the bytes still wanted, so the last chunk never reads past
      // end.
      buf.limit((int) Math.min(buf.capacity(), remaining));
      int r = ch.read(buf, pos);
      if (r <= 0) throw new IOException("Unexpected EOF while hashing at pos=" + pos);
      // flip exposes exactly the bytes just read to update, which consumes them before the next
      // clear.
      buf.flip();
      md.update(buf);
      pos += r;
      remaining -= r;
    }
  }

  /**
   * Merges overlapping or touching ranges in a list already sorted by start: [10,20), [15,30),
   * [40,50) becomes [10,30), [40,50), and [10,20), [20,25) becomes [10,25). Elements are cloned so
   * the input arrays stay unchanged; an empty list is returned as is.
   */
  private static List<long[]> mergeRanges(List<long[]> ranges) {
    if (ranges.isEmpty()) return ranges;
    List<long[]> out = new ArrayList<>();
    long[] cur = ranges.get(0).clone();
    for (int i = 1; i < ranges.size(); i++) {
      long[] r = ranges.get(i);
      if (r[0] <= cur[1]) {
        cur[1] = Math.max(cur[1], r[1]);
      } else {
        out.add(cur);
        cur = r.clone();
      }
    }
    out.add(cur);
    return out;
  }

  private static long clamp(long v, long min, long max) {
    // Pins v into [min, max], which assumes min <= max; clamp(7000, 0, 5000) gives 5000.
    return Math.max(min, Math.min(max, v));
  }

  // ===== Low-level readers (little-endian) =====

  private static long readUInt32(FileChannel ch, long pos) throws IOException {
    // Returned as a long so values from 0x80000000 upward stay positive.
    byte[] b = readBytes(ch, pos, 4);
    return Integer.toUnsignedLong(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt());
  }

  private static int readUInt16(FileChannel ch, long pos) throws IOException {
    byte[] b = readBytes(ch, pos, 2);
    // Returned as an int in 0..65535, so the sign bit of the short does not leak through.
    return Short.toUnsignedInt(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort());
  }

  /**
   * Does a single positional read; any count other than len, including -1 at end of file or a
   * partial read, throws instead of returning a partly filled array.
   */
  private static byte[] readBytes(FileChannel ch, long pos, int len) throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(len);
    int r = ch.read(bb, pos);
    if (r != len) throw new IOException("Short read at pos=" + pos + " (got " + r + ", need " + len + ")");
    return bb.array();
  }

  // ===== Misc helpers =====

  private static String digestNameForOid(String oid) {
    // Maps SHA-1 and three SHA-2 OIDs to JCA names; any other OID comes back unchanged, so the
    // caller's getInstance receives the dotted OID itself.
    return switch (oid) {
      case "1.3.14.3.2.26" -> "SHA-1";
      case "2.16.840.1.101.3.4.2.1" -> "SHA-256";
      case "2.16.840.1.101.3.4.2.2" -> "SHA-384";
      case "2.16.840.1.101.3.4.2.3" -> "SHA-512";
      default -> oid;
    };
  }

  private static String toHex(byte[] data) {
    // Produces lowercase hex, two digits per byte with no separator; masking with 0xF after the
    // unsigned shift handles negative bytes, so (byte)0xA5 gives "a5".
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data) {
      sb.append(Character.forDigit((b >>> 4) & 0xF, 16))
          .append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString();
  }

  // ===== Signature verification debug (when CMS verifier fails) =====

  private static void printSignatureDebug(SignerInformation si, X509Certificate cert) throws Exception {
    // Recomputes what an RSA PKCS#1 v1.5 check would see: the digest of the DER signed attributes,
    // and the block recovered from the signature with the public key, which is unpadded and parsed
    // as DigestInfo. The two digests are then compared. Padding and DigestInfo failures print a
    // reason and return instead of throwing.
    byte[] signature = si.getSignature();
    byte[] signedAttrsDer = si.getEncodedSignedAttributes();

    System.out.println("SignerId: " + si.getSID());
    System.out.println("DigestAlgOID: " + si.getDigestAlgOID());
    System.out.println("EncryptionAlgOID: " + si.getEncryptionAlgOID());
    System.out.println("EncryptionAlgParams len: " + (si.getEncryptionAlgParams() == null ? 0 : si.getEncryptionAlgParams().length));
    System.out.println("signature len: " + signature.length);
    System.out.println("signedAttrs DER len: " + signedAttrsDer.length);
    System.out.println("SHA-256(signature): " + toHex(sha256(signature)));
    System.out.println("SHA-256(signedAttrsDER): " + toHex(sha256(signedAttrsDer)));

    // Hash of DER signedAttrs using digest from CMS
    String digAlg = digestNameForOid(si.getDigestAlgOID());
    MessageDigest ma = MessageDigest.getInstance(digAlg);
    byte[] digestAttrs = ma.digest(signedAttrsDer);
    System.out.println("digest(signedAttrsDER) [" + digAlg + "]: " + toHex(digestAttrs));

    // RSA core op: EM = s^e mod n via RSA/ECB/NoPadding or BigInteger fallback.
    PublicKey pub = cert.getPublicKey();
    if (pub instanceof RSAPublicKey rsaPub) {
      // This is the modulus byte length, rounded up: a 2048-bit or a 2047-bit modulus both give
      // 256.
      int modulusLen = (rsaPub.getModulus().bitLength() + 7) / 8;

      // Leading zero bytes are added so the raw RSA input has the modulus width; the numeric value
      // of the signature is unchanged.
      if (signature.length < modulusLen) {
        // left-pad to modulus size for RSA-NoPadding math
        byte[] padded = new byte[modulusLen];
        System.arraycopy(signature, 0, padded, modulusLen - signature.length, signature.length);
        signature = padded;
        System.out.println("Signature was not modulus-sized; left-padded to " + modulusLen + " bytes.");
      }

      byte[] em = rsaRawCrypt(rsaPub, signature);
      // copyOf pads with zeros when em is shorter than 16 bytes, so this print cannot fail on a
      // short block.
      System.out.println("EM[0..15]: " + toHex(Arrays.copyOf(em, 16)));

      // Expect PKCS#1 v1.5 type 1: 00 01 FF...FF 00 DigestInfo(DER)
      if (em.length < 16 || em[0] != 0x00 || em[1] != 0x01) {
        System.out.println("Not PKCS#1 v1.5 type-1 padding (expected 00 01 ...).");
        System.out.println("Likely causes: wrong signer cert/key, RSA-PSS vs v1.5 mismatch, or corrupted signature bytes.");
        return;
      }

      // Scans the FF run from index 2; the first non-FF byte must be the 00 separator, and
      // everything after it is taken as the DigestInfo. For a 256-byte block carrying a 51-byte
      // SHA-256 DigestInfo, 202 FF bytes fill indices 2..203, the 00 is at 204, and DigestInfo
      // spans 205..255.
      int i = 2;
      while (i < em.length && em[i] == (byte) 0xFF) i++;
      if (i >= em.length || em[i] != 0x00) {
        System.out.println("Bad PKCS#1 v1.5 padding: missing 00 separator after FF padding.");
        return;
      }
      i++; // move past 0x00

      byte[] digestInfo = Arrays.copyOfRange(em, i, em.length);
      System.out.println("DigestInfo DER starts: " + toHex(Arrays.copyOf(digestInfo, Math.min(16, digestInfo.length))));

      try {
        DigestInfo di = DigestInfo.getInstance(ASN1Primitive.fromByteArray(digestInfo));
        AlgorithmIdentifier algId = di.getAlgorithmId();
        byte[] digest = di.getDigest();

        System.out.println("DigestInfo alg OID: " + algId.getAlgorithm().getId());
        System.out.println("DigestInfo digest : " + toHex(digest));
        // The comparison uses the digest algorithm from the SignerInfo, not the OID found inside
        // DigestInfo, so an algorithm mismatch shows up as false.
        System.out.println("Digest matches digest(signedAttrsDER)? " + MessageDigest.isEqual(digest, digestAttrs));
      } catch (Exception e) {
        System.out.println("Could not parse DigestInfo from recovered block: " + e);
      }

    } else {
      System.out.println("Not an RSA public key (" + pub.getAlgorithm() + "), skipping RSA padding debug.");
    }
  }

  /**
   * Returns the public-key RSA operation s^e mod n as exactly modulus-length bytes. The Cipher
   * path is tried first, and any exception there, including a provider that rejects both modes,
   * falls back to BigInteger.modPow.
   */
  private static byte[] rsaRawCrypt(RSAPublicKey pub, byte[] input) {
    try {
      // NoPadding with a public key applies x^e mod n.
      Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
      try {
        c.init(Cipher.DECRYPT_MODE, pub);
      } catch (Exception e) {
        // Providers that refuse DECRYPT_MODE with a public key
        c.init(Cipher.ENCRYPT_MODE, pub);
      }
      return c.doFinal(input);
    } catch (Exception ignoreAndFallback) {
      // Fallback: pure math, no dependencies
      BigInteger s = new BigInteger(1, input);
      BigInteger em = s.modPow(pub.getPublicExponent(), pub.getModulus());
      int modulusLen = (pub.getModulus().bitLength() + 7) / 8;
      // toByteArray gives the minimal two's-complement form. It is shorter than the modulus when
      // leading bytes are zero, as with a 00 01 block from a 2048-bit key (255 bytes), or one byte
      // longer when a 00 sign byte is prefixed; both cases are normalized to modulusLen.
      byte[] emBytes = em.toByteArray();
      if (emBytes.length == modulusLen) return emBytes;
      if (emBytes.length < modulusLen) {
        byte[] out = new byte[modulusLen];
        System.arraycopy(emBytes, 0, out, modulusLen - emBytes.length, emBytes.length);
        return out;
      }
      // leading sign byte from toByteArray()
      return Arrays.copyOfRange(emBytes, emBytes.length - modulusLen, emBytes.length);
    }
  }

  /**
   * This fixed SHA-256 is used only for the fingerprints printed by printSignatureDebug, whatever
   * digest algorithm the signer uses.
   */
  private static byte[] sha256(byte[] data) throws Exception {
    return MessageDigest.getInstance("SHA-256").digest(data);
  }
}
