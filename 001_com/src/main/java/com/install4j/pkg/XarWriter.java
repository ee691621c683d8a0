/*
 * Builds a XAR archive in two parts: entry data is streamed into a temporary heap file as it is
 * written, while a JDOM tree records each file and directory with its offset, sizes and checksums.
 * Callers nest entries with startDirectory and endDirectory and write each file through the stream
 * from openEntry, closing it before opening the next, because all entries share one heap stream
 * and one running offset. close() then serializes and compresses the table of contents and
 * optionally signs its checksum. It writes the header, TOC, checksum and signatures to the output,
 * appends the heap file and deletes it.
 */
package com.install4j.pkg;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.codesign.apple.AppleCodeSigner;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.codesign.keystore.SigningHelper;
import com.install4j.runtime.installer.helper.launching.UncloseableOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes a XAR archive for a PKG file. File contents go to a temporary heap file first.
 */
class XarWriter implements AutoCloseable {
    /**
     * Buffered stream to heapFile; each entry's stored bytes are appended here in the order the
     * entries are written.
     */
    private final OutputStream heapOut;
    private final File heapFile;
    /**
     * Byte position in the area after the compressed TOC, counted from the start of the TOC
     * checksum; it starts past the checksum and grows by each closed entry's stored length.
     */
    private long offset = 0;

    /**
     * Header length: 4 (magic) + 2 (header size) + 2 (version) + 8 (compressed TOC length) + 8
     * (uncompressed TOC length) + 4 (checksum code) = 28 bytes, matching the writes in close().
     */
    private static final int HEADER_SIZE = 28;
    private static final int MAGIC = 0x78617221;
    private static final short VERSION = 1;

    private final Element xarRoot = new Element("xar");
    /**
     * Element that new entries are added under: the toc at first, then whichever directory
     * startDirectory opened last.
     */
    private Element currentElement;

    /**
     * Counter for the id attribute of file elements, incremented for every file and directory.
     */
    private int nextId = 1;

    private final DataOutputStream out;
    private final AppleCodeSigner signer;
    private final DigestAlgorithm checksumType;
    private final com.install4j.build.TaskMonitor.Cancellation options;
    private final BuildLogger logger;
    private final ProgressRange monitor;

    public XarWriter(OutputStream out, File tmpdir, AppleCodeSigner signer, DigestAlgorithm checksumType, ProgressRange monitor, com.install4j.build.TaskMonitor.Cancellation options, BuildLogger logger) throws IOException {
        this.out = new DataOutputStream(out);
        this.heapFile = File.createTempFile("xar", ".heap", tmpdir);
        this.signer = signer;
        this.checksumType = checksumType;
        this.options = options;
        this.logger = logger;
        this.monitor = monitor;
        heapOut = new BufferedOutputStream(new FileOutputStream(heapFile));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The TOC checksum is declared at offset 0 with the digest's length; if getDigestLength
        // returns 20, it spans bytes 0 to 19 and the first entry's data starts at 20 before any
        // signature shift.
        this.currentElement = new Element("toc")
                .addContent(new Element("creation-time").addContent(sdf.format(new Date())))
                .addContent(new Element("checksum").setAttribute("style", getChecksumStyle())
                        .addContent(new Element("offset").addContent(String.valueOf(offset)))
                        .addContent(new Element("size").addContent(String.valueOf(checksumType.getDigestLength())))
                );
        xarRoot.addContent(currentElement);
        // Reserves the checksum's bytes so entry offsets start after them.
        offset += checksumType.getDigestLength();
    }

    /**
     * Adds shift to the data offset of every file element under parent, descending into elements
     * without a data child (directories) and leaving entries that have data but no offset as they
     * are.
     */
    private void shiftOffsets(Element parent, long shift) {
        List<Element> children = parent.getChildren("file");
        for (Element child : children) {
            Element data = child.getChild("data");
            if (data != null) {
                Element offsetElement = data.getChild("offset");
                if (offsetElement != null) {
                    offsetElement.setText(String.valueOf(Long.parseLong(offsetElement.getText()) + shift));
                }
            } else {
                shiftOffsets(child, shift);
            }
        }
    }

    @Override
    public void close() throws IOException {
        try (OutputStream ignored = out) {
            // Flushes buffered entry bytes into heapFile before it is copied below; the out stream
            // itself is closed by the try-with-resources only after everything is written or an
            // error occurs.
            heapOut.close();
            Document doc = new Document(xarRoot);
            Element toc = xarRoot.getChild("toc");
            // One digest serves every loop pass; digest() below starts it afresh for the next
            // pass.
            MessageDigest digest = newDigest();

            // Signature lengths written into the TOC; both start at zero, so signing always takes
            // at least a second pass once the real lengths are known.
            int cmsLength = 0;
            int rsaLength = 0;
            byte[] sig;
            byte[] csig = null;
            byte[] compressedXml;
            byte[] xmlBytes;
            byte[] digestBytes;
            if (signer != null) {
                log("Signing PKG file");
            }

            // repeat until the signature sizes written into the TOC match the actual signatures
            while (true) {
                if (signer != null) {
                    // Inserted at index 2, after creation-time and checksum; the RSA element
                    // inserted next at the same index ends up before it. The CMS block is declared
                    // right after the RSA block, at digest length + rsaLength.
                    Element xSigElement = new Element("x-signature").setAttribute("style", "CMS")
                            .addContent(new Element("offset").addContent(String.valueOf(rsaLength + checksumType.getDigestLength())))
                            .addContent(new Element("size").addContent(String.valueOf(cmsLength)));
                    toc.addContent(2, addKeyInfo(xSigElement));

                    Element sigElement = new Element("signature").setAttribute("style", "RSA")
                            .addContent(new Element("offset").addContent(String.valueOf(checksumType.getDigestLength())))
                            .addContent(new Element("size").addContent(String.valueOf(rsaLength)));
                    toc.addContent(2, addKeyInfo(sigElement));
                }

                // Compact output with whitespace-only text trimmed; these exact bytes are
                // compressed, hashed and signed.
                xmlBytes = new XMLOutputter(Format.getCompactFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE)).outputString(doc).getBytes(StandardCharsets.UTF_8);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The digest sits below the deflater, so it is computed over the compressed TOC,
                // and that value is stored as the TOC checksum.
                try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(new DigestOutputStream(byteArrayOutputStream, digest))) {
                    deflaterOutputStream.write(xmlBytes);
                }

                compressedXml = byteArrayOutputStream.toByteArray();
                digestBytes = digest.digest();
                if (signer != null) {
                    // Both an RSA signature and a CMS signature are made over the TOC checksum.
                    sig = sign(digestBytes);
                    csig = signer.signData(digestBytes, null);
                    // Any size change alters the offset and size texts in the TOC and so its
                    // digest, so the signature elements are removed and the loop rebuilds,
                    // rehashes and re-signs. Example: with both lengths 0 on the first pass, a
                    // 256-byte RSA and a 4000-byte CMS signature shift every entry offset by 4256
                    // and force another pass, which ends once a pass yields the same sizes.
                    if (csig.length != cmsLength || sig.length != rsaLength) {
                        long shift = csig.length - cmsLength + (sig.length - rsaLength);
                        shiftOffsets(toc, shift);
                        cmsLength = csig.length;
                        rsaLength = sig.length;
                        digest.reset();
                        toc.removeChildren("signature");
                        toc.removeChildren("x-signature");
                        continue;
                    }
                } else {
                    sig = null;
                    break;
                }
                break;
            }

            log("Finishing PKG file");

            // Header fields in big-endian order as DataOutputStream writes them; the compressed
            // TOC length comes before the uncompressed one.
            out.writeInt(MAGIC);
            out.writeShort(HEADER_SIZE);
            out.writeShort(VERSION);
            out.writeLong(compressedXml.length);
            out.writeLong(xmlBytes.length);
            out.writeInt(getChecksumCode());

            // After the header come the compressed TOC and then the checksum, RSA signature and
            // CMS signature in that order, matching the offsets 0, digest length and digest length
            // + rsaLength declared in the TOC.
            out.write(compressedXml);
            out.write(digestBytes);

            if (sig != null) {
                out.write(sig);
            }

            if (csig != null) {
                out.write(csig);
            }

            // Entry data comes last; its offsets were counted from the checksum start and shifted
            // by the signature lengths, so they line up with this position. The progress stream is
            // given the heap length as its total.
            Files.copy(heapFile.toPath(), new ProgressOutputStream(out, monitor, options, logger, heapFile.length()));
        } catch (CertificateAccessException | CertificateException e) {
            throw new IOException(e);
        } finally {
            // If deletion fails while the file still exists, removal is retried when the JVM
            // exits.
            if (!heapFile.delete()) {
                if (heapFile.isFile()) {
                    heapFile.deleteOnExit();
                }
            }
        }
    }

    private void log(String message) {
        if (logger != null) {
            logger.info(message);
        }
    }

    /**
     * Adds an XML-DSig KeyInfo block holding every certificate of the signer's key, each
     * Base64-encoded with 72-character lines separated by newlines. It is called for both
     * signature elements on each pass, so the certificates are loaded each time.
     */
    private Element addKeyInfo(Element parent) throws IOException, CertificateException {
        final String namespace = "http://www.w3.org/2000/09/xmldsig#";
        Element x509Data = new Element("X509Data", namespace);
        KeyHolder keyHolder = signer.getContext();
        List<X509Certificate> certificates = keyHolder.loadCertificates();
        for (X509Certificate x509Certificate : certificates) {
            String base64 = Base64.getMimeEncoder(72, new byte[]{'\n'}).encodeToString(x509Certificate.getEncoded());
            x509Data.addContent(new Element("X509Certificate", namespace).setText(base64));
        }
        parent.addContent(new Element("KeyInfo", namespace).addContent(x509Data));
        return parent;
    }

    /**
     * Algorithm name used in the style attributes of the TOC checksum and the entry checksums.
     */
    private String getChecksumStyle() {
        return switch (checksumType) {
            case SHA1 -> "sha1";
            case MD5 -> "md5";
            case SHA2 -> "sha256";
        };
    }

    /**
     * Numeric checksum code written into the header: 1 for SHA1, 2 for MD5, 3 for SHA2.
     */
    private int getChecksumCode() {
        return switch (checksumType) {
            case SHA1 -> 1;
            case MD5 -> 2;
            case SHA2 -> 3;
        };
    }

    /**
     * Opens a directory entry under the current element and makes it current; each call must be
     * matched by endDirectory.
     */
    public void startDirectory(String root) {
        currentElement = addFileEntry(root, "directory");
    }

    public void endDirectory() {
        currentElement = currentElement.getParentElement();
    }

    /**
     * Creates a file element with the next id and attaches it to the current element.
     */
    private Element addFileEntry(String name, String type) {
        Element fileToAdd = new Element("file").setAttribute("id", String.valueOf(nextId++))
                .addContent(new Element("name").addContent(name))
                .addContent(new Element("type").addContent(type));
        currentElement.addContent(fileToAdd);
        return fileToAdd;
    }

    /**
     * The outer layer counts and hashes the bytes as given (extracted size and checksum); when
     * compress is true a deflater sits between it and the inner layer, which counts and hashes the
     * bytes actually stored in the heap (archived length and checksum). The entry's data element
     * is added only when the returned stream is closed.
     */
    public OutputStream openEntry(String name, boolean compress) {
        Element entry = addFileEntry(name, "file");
        MessageDigest dataDigest = newDigest();
        MessageDigest encodedDigest = newDigest();

        CountingDigestOutputStream countingDigestOutputStream = new CountingDigestOutputStream(new UncloseableOutputStream(heapOut), encodedDigest);
        return new CountingDigestOutputStream(compress ? new DeflaterOutputStream(countingDigestOutputStream) : countingDigestOutputStream, dataDigest) {
            @Override
            public void close() throws IOException {
                // Closing first finishes and flushes the deflater, so both counts and digests are
                // final before they are recorded; the close travels down the chain to the
                // UncloseableOutputStream around heapOut.
                super.close();

                entry.addContent(new Element("data")
                        .addContent(new Element("length").addContent(String.valueOf(countingDigestOutputStream.count)))
                        .addContent(new Element("offset").addContent(String.valueOf(offset)))
                        .addContent(new Element("size").addContent(String.valueOf(this.count)))
                        .addContent(new Element("encoding").setAttribute("style", compress ? "application/x-gzip" : "application/octet-stream"))
                        .addContent(new Element("archived-checksum").setAttribute("style", getChecksumStyle()).addContent(com.welneria.internal.io.DigestUtil.formatDigest(encodedDigest.digest())))
                        .addContent(new Element("extracted-checksum").setAttribute("style", getChecksumStyle()).addContent(com.welneria.internal.io.DigestUtil.formatDigest(dataDigest.digest())))
                );

                // Advances by the stored, possibly compressed, length rather than the extracted
                // size.
                offset += countingDigestOutputStream.count;
            }
        };
    }

    /**
     * Creates a fresh digest for the configured algorithm; an unavailable algorithm becomes an
     * unchecked exception.
     */
    private MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(checksumType.getAlgorithmName());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * DigestOutputStream that also counts the bytes passing through it; count is read after close.
     */
    private static class CountingDigestOutputStream extends DigestOutputStream {
        long count;

        public CountingDigestOutputStream(OutputStream out, MessageDigest digest) {
            super(out, digest);
        }

        @Override
        public void write(int b) throws IOException {
            super.write(b);
            count++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            super.write(b, off, len);
            count += len;
        }
    }

    /**
     * Produces the raw RSA signature by applying NONEwithRSA to the digest wrapped by
     * encodeDigestInfo, using the key holder's provider when it has one. Any failure is rethrown
     * as CertificateAccessException.
     */
    private byte[] sign(byte[] digest) throws IOException, CertificateAccessException {
        try {
            KeyHolder keyHolder = signer.getContext();
            // access to the signing key is serialized
            CertificateSource.CertChain.lock();
            try (CertificateSource.Session session = keyHolder.openSession(logger)) {
                PrivateKey privateKey = keyHolder.getPrivateKey();
                return SigningHelper.sign(checksumType, () -> {
                    Signature signature;
                    if (keyHolder.getProvider() != null) {
                        signature = Signature.getInstance("NONEwithRSA", keyHolder.getProvider());
                    } else {
                        signature = Signature.getInstance("NONEwithRSA");
                    }
                    signature.initSign(privateKey);
                    signature.update(checksumType.encodeDigestInfo(digest));
                    return signature.sign();
                });
            } finally {
                // The lock is released here even if opening the session or signing fails.
                CertificateSource.CertChain.unlock();
            }
        } catch (Exception e) {
            throw new CertificateAccessException(e);
        }
    }
}
