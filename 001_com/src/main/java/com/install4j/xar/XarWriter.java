/*
 * Builds an archive with an XML table of contents in front of a data heap. File contents are
 * streamed into a temporary heap file while entries are added to the XML tree. Each entry records
 * its heap offset, lengths and archived and extracted digests. Callers add content through
 * enterDirectory, newFileStream and leaveDirectory, then call close. close deflates and checksums
 * the TOC and, when a signer is set, re-signs until the signature sizes settle. It then writes the
 * 28-byte header, the TOC, its checksum, any signatures and finally the heap. Offsets in the TOC
 * are counted from the byte right after the compressed TOC, where the checksum is written.
 */
package com.install4j.xar;

import com.welneria.internal.io.DigestUtil;
import com.welneria.internal.util.ProgressContext;
import com.melmedor.BuildLogger;
import com.install4j.signing.ChecksumType;
import com.install4j.signing.KeyAccess;
import com.install4j.signing.SigningException;
import com.install4j.signing.credentials.Signer;
import com.install4j.signing.credentials.SigningCredentials;
import com.install4j.signing.support.SignatureSupport;
import com.install4j.runtime.installer.helper.launching.UncloseableOutputStream;
import com.install4j.stream.EntrySink;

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
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

class XarWriter implements AutoCloseable {

    /**
     * Buffered stream into the temporary heap file. All file streams share it, so only one file
     * stream may be open at a time.
     */
    private final OutputStream heapOut;
    private final File heapFile;

    /**
     * Position in the region after the TOC where the next file's data will start. It includes the
     * leading checksum bytes, and signature bytes are added later by adjustOffsets.
     */
    private long heapOffset = 0;

    /**
     * 4 + 2 + 2 + 8 + 8 + 4 = 28 bytes, matching the writes at the start of close.
     */
    private static final int HEADER_SIZE = 28;
    private static final short VERSION = 1;
    private final DataOutputStream out;

    private final Element root = new Element("xar");

    /**
     * Element that new entries are appended to; it starts as the toc element and moves with
     * enterDirectory and leaveDirectory.
     */
    private Element currentDir;

    /**
     * Ids are unique across the whole archive, counted from 1 in the order entries are added.
     */
    private int nextFileId = 1;

    private final Signer signer;
    private final ChecksumType checksumType;
    private final ProgressContext context;
    private final EntrySink.ProgressListener progress;
    private final BuildLogger logger;

    public XarWriter(OutputStream out, File tempDir, Signer signer, ChecksumType checksumType, ProgressContext context, EntrySink.ProgressListener progress, BuildLogger logger) throws IOException {
        this.out = new DataOutputStream(out);
        heapFile = File.createTempFile("xar", ".heap", tempDir);
        this.signer = signer;
        this.checksumType = checksumType;
        this.progress = progress;
        this.logger = logger;
        this.context = context;
        heapOut = new BufferedOutputStream(new FileOutputStream(heapFile));
        // Creation time is written in UTC with milliseconds, using Locale.US so the digits do not
        // depend on the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        currentDir = new Element("toc")
                .addContent(new Element("creation-time").addContent(dateFormat.format(new Date())))
                .addContent(new Element("checksum").setAttribute("style", checksumName())
                        .addContent(new Element("offset").addContent(String.valueOf(heapOffset)))
                        .addContent(new Element("size").addContent(String.valueOf(checksumType.getLength())))
                );

        root.addContent(currentDir);
        // The TOC checksum occupies the first checksum-length bytes after the TOC, so the first
        // file's data starts after them.
        heapOffset += checksumType.getLength();
    }

    /**
     * Walks file elements recursively. Entries without a data child, such as directories, are
     * searched for nested files, and entries with data get their offset text shifted by add.
     */
    private void adjustOffsets(Element element, long add) {
        for (Element fileElement : element.getChildren("file")) {
            Element dataElement = fileElement.getChild("data");
            if (dataElement == null) adjustOffsets(fileElement, add);
            else {
                Element offsetElement = dataElement.getChild("offset");
                if (offsetElement != null) {
                    offsetElement.setText(String.valueOf(Long.parseLong(offsetElement.getText()) + add));
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        try {
            try (OutputStream out = this.out) {
                // Closing the heap stream first flushes its buffer, so the file copied at the end
                // is complete.
                heapOut.close();

                Document document = new Document(root);

                Element tocElement = root.getChild("toc");

                MessageDigest messageDigest = newDigest();
                byte[] tocChecksum;

                byte[] tocFile;
                {
                    byte[] tocBytes;
                    byte[] signature = null;
                    byte[] signatureBytes = null;
                    // Signature lengths from the previous pass, 0 on the first. They set the
                    // offsets and sizes written into the signature elements.
                    int lastSignatureLength = 0;
                    int lastSignatureBytesLength = 0;

                    if (signer != null) {
                        logInfo("Signing PKG file");
                    }

                    // the signature sizes shift the heap offsets, so repeat until they no longer change
                    while (true) {
                        // Both elements go to index 2, right after creation-time and checksum. The
                        // RSA signature is inserted second, so it ends up ahead of the CMS one.
                        // The CMS offset comes right after the RSA bytes.
                        if (signer != null) {
                            // add placeholder to determine offsets if missing
                            tocElement.addContent(2, addSignatureInfo(new Element("x-signature").setAttribute("style", "CMS")
                                    .addContent(new Element("offset").addContent(String.valueOf(checksumType.getLength() + lastSignatureLength)))
                                    .addContent(new Element("size").addContent(String.valueOf(lastSignatureBytesLength)))
                            ));

                            tocElement.addContent(2, addSignatureInfo(new Element("signature").setAttribute("style", "RSA")
                                    .addContent(new Element("offset").addContent(String.valueOf(checksumType.getLength())))
                                    .addContent(new Element("size").addContent(String.valueOf(lastSignatureLength)))
                            ));
                        }

                        // Compact output with whitespace-only text trimmed. The uncompressed
                        // length is taken from these bytes for the header.
                        tocBytes = new XMLOutputter(Format.getCompactFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE)).outputString(document).getBytes(StandardCharsets.UTF_8);


                        ByteArrayOutputStream tocOut = new ByteArrayOutputStream();
                        // The digest sits below the deflater, so the checksum covers the
                        // compressed TOC bytes that are written to the file.
                        try (DeflaterOutputStream tocGzOut = new DeflaterOutputStream(new DigestOutputStream(tocOut, messageDigest))) {
                            tocGzOut.write(tocBytes);
                        }
                        tocFile = tocOut.toByteArray();

                        tocChecksum = messageDigest.digest();

                        if (signer != null) {
                            signature = sign(tocChecksum);
                            signatureBytes = signer.createCmsSignature(tocChecksum, null);

                            // A size change alters the offsets inside the TOC, which alters its
                            // bytes and checksum, so the TOC is rebuilt and signed again. For
                            // example, with a 20-byte checksum, a 256-byte RSA and a 3000-byte CMS
                            // signature, the first pass shifts file offsets by 3256. The second
                            // pass writes offsets 20 and 276 and stops once the lengths repeat.
                            if (signatureBytes.length != lastSignatureBytesLength || signature.length != lastSignatureLength) {
                                int signatureDiff = signatureBytes.length - lastSignatureBytesLength;
                                int signatureLengthDiff = signature.length - lastSignatureLength;

                                adjustOffsets(tocElement, signatureDiff + signatureLengthDiff);

                                lastSignatureBytesLength = signatureBytes.length;
                                lastSignatureLength = signature.length;

                                // The signature elements are removed so the next pass inserts
                                // fresh ones with the updated sizes instead of duplicates.
                                messageDigest.reset();
                                tocElement.removeChildren("signature");
                                tocElement.removeChildren("x-signature");
                                continue;
                            }
                        }
                        break;
                    }

                    logInfo("Finishing PKG file");

                    // The header fields are a 4-byte magic value, header size, version, compressed
                    // and uncompressed TOC lengths, and the checksum algorithm code.
                    this.out.writeInt(0x78617221);
                    this.out.writeShort(HEADER_SIZE);
                    this.out.writeShort(VERSION);
                    this.out.writeLong(tocFile.length);
                    this.out.writeLong(tocBytes.length);
                    this.out.writeInt(checksumCode());
                    this.out.write(tocFile);
                    // The checksum and then the RSA and CMS signatures are written in that order,
                    // matching the offsets recorded in the TOC.
                    this.out.write(tocChecksum);

                    if (signature != null) this.out.write(signature);
                    if (signatureBytes != null) this.out.write(signatureBytes);
                }
                // Heap data goes last; its offsets were recorded relative to the region that
                // starts with the checksum.
                Files.copy(heapFile.toPath(), new ProgressOutputStream(this.out, context, progress, logger, heapFile.length()));
            }
        } catch (SigningException | CertificateException e) {
            throw new IOException(e);
        } finally {
            // Runs whether or not writing succeeded; if the temp file cannot be deleted now,
            // deletion is deferred to JVM exit.
            if (!heapFile.delete() && heapFile.isFile()) heapFile.deleteOnExit();
        }
    }

    private void logInfo(String s) {
        if (logger != null) {
            logger.info(s);
        }
    }

    /**
     * Attaches every signer certificate, Base64-encoded in 72-character lines, under KeyInfo and
     * X509Data in the XML Signature namespace.
     */
    private Element addSignatureInfo(Element signature) throws IOException, CertificateException {
        String namespace = "http://www.w3.org/2000/09/xmldsig#";
        Element x509Data = new Element("X509Data", namespace);
        for (X509Certificate certificate : signer.getCredentials().getCertificates()) {
            final String certificateString = Base64.getMimeEncoder(72, new byte[]{'\n'}).encodeToString(certificate.getEncoded());
            x509Data.addContent(new Element("X509Certificate", namespace).setText(certificateString));
        }

        signature.addContent(new Element("KeyInfo", namespace).addContent(x509Data));
        return signature;
    }

    private String checksumName() {
        return switch (checksumType) {
            case MD5 -> "md5";
            case SHA1 -> "sha1";
            case SHA2 -> "sha256";
        };
    }

    /**
     * Numeric algorithm code written into the header; it must stay consistent with checksumName
     * for the same type.
     */
    private int checksumCode() {
        return switch (checksumType) {
            case MD5 -> 2;
            case SHA1 -> 1;
            case SHA2 -> 3;
        };
    }

    /**
     * Each enterDirectory needs a matching leaveDirectory, since leaving simply moves to the
     * parent element.
     */
    public void enterDirectory(String dirName) {
        currentDir = addEntry(dirName, "directory");
    }

    public void leaveDirectory() {
        currentDir = currentDir.getParentElement();
    }

    private Element addEntry(String name, String type) {
        Element element = new Element("file").setAttribute("id", String.valueOf(nextFileId++))
                .addContent(new Element("name").addContent(name))
                .addContent(new Element("type").addContent(type));

        currentDir.addContent(element);
        return element;
    }

    /**
     * Two digests are kept: one over the bytes stored in the heap, after any compression, and one
     * over the bytes the caller writes. The returned stream must be closed before the next entry's
     * data is written.
     */
    public OutputStream newFileStream(String name, boolean gzipped) {
        Element fileElement = addEntry(name, "file");

        MessageDigest archivedDigest = newDigest();
        MessageDigest extractedDigest = newDigest();

        CountingDigestStream archiveStream = new CountingDigestStream(new UncloseableOutputStream(heapOut), archivedDigest);
        return new CountingDigestStream(gzipped ? new DeflaterOutputStream(archiveStream) : archiveStream, extractedDigest) {
            @Override
            public void close() throws IOException {
                // Closing finishes any deflater first, so archiveStream.byteCount is final before
                // it is recorded.
                super.close();

                fileElement.addContent(new Element("data")
                        .addContent(new Element("length").addContent(String.valueOf(archiveStream.byteCount)))
                        .addContent(new Element("offset").addContent(String.valueOf(heapOffset)))
                        .addContent(new Element("size").addContent(String.valueOf(byteCount)))
                        .addContent(new Element("encoding").setAttribute("style", gzipped ? "application/x-gzip" : "application/octet-stream"))
                        .addContent(new Element("archived-checksum").setAttribute("style", checksumName()).addContent(DigestUtil.formatDigest(archivedDigest.digest())))
                        .addContent(new Element("extracted-checksum").setAttribute("style", checksumName()).addContent(DigestUtil.formatDigest(extractedDigest.digest())))
                );
                // Because nothing else writes to the heap while this stream is open, heapOffset
                // still marks where this file began; it then moves past the archived bytes.
                heapOffset += archiveStream.byteCount;
            }
        };
    }

    private MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(checksumType.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts the bytes passed through either write method on top of digesting them. Whole-array
     * writes arrive through the three-argument method, so they are counted once.
     */
    private static class CountingDigestStream extends DigestOutputStream {
        long byteCount;

        public CountingDigestStream(OutputStream out, MessageDigest digest) {
            super(out, digest);
        }

        @Override
        public void write(int b) throws IOException {
            super.write(b);
            byteCount++;
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            super.write(bytes, offset, length);
            byteCount += length;
        }
    }

    private byte[] sign(byte[] data) throws IOException, SigningException {
        try {
            final SigningCredentials credentials = signer.getCredentials();
            // The shared lock is held for the whole key session and released in finally even when
            // signing fails.
            KeyAccess.LOCK.lock();
            try (KeyAccess.Session ignored = credentials.open(logger)) {
                final PrivateKey privateKey = credentials.getKey().getPrivateKey();
                return SignatureSupport.sign(checksumType, () -> {
                    // Signs the wrapped digest with NONEwithRSA, so the digest bytes are not
                    // hashed again. The credentials' provider is used when one is set.
                    final java.security.Signature signature = credentials.getProvider() != null ? Signature.getInstance("NONEwithRSA", credentials.getProvider()) : Signature.getInstance("NONEwithRSA");
                    signature.initSign(privateKey);
                    signature.update(checksumType.wrapDigest(data));
                    return signature.sign();
                });
            } finally {
                KeyAccess.LOCK.unlock();
            }
        } catch (Exception e) {
            // Every failure, including lock, key and provider errors, surfaces as a
            // SigningException, which close rethrows as IOException.
            throw new SigningException(e);
        }
    }

}
