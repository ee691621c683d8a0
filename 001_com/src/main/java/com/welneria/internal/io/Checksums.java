package com.welneria.internal.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 and SHA-256 checksums of files, as hex strings.
 */
public class Checksums {
    /**
     * The checksums of one file; a checksum not asked for is null. getChecksum gives the SHA-256
     * if there is one, else the MD5. A signature is only present once the caller has signed the
     * file.
     */
    public static class FileData {
        private final String md5;
        private final String sha256;
        private String signature;

        public FileData(String md5, String sha256) {
            this.md5 = md5;
            this.sha256 = sha256;
        }

        public String getMd5() {
            return md5;
        }

        public String getSha256() {
            return sha256;
        }

        public String getChecksum() {
            return sha256 != null ? sha256 : md5;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }

    public static FileData compute(File file, boolean md5, boolean sha256) throws IOException {
        try {
            MessageDigest md5Digest = md5 ? MessageDigest.getInstance("MD5") : null;
            MessageDigest sha256Digest = sha256 ? MessageDigest.getInstance("SHA-256") : null;
            try (InputStream in = Files.newInputStream(file.toPath())) {
                InputStream digested = in;
                if (md5Digest != null) {
                    digested = new DigestInputStream(digested, md5Digest);
                }
                if (sha256Digest != null) {
                    digested = new DigestInputStream(digested, sha256Digest);
                }
                digested.transferTo(java.io.OutputStream.nullOutputStream());
            }
            return new FileData(md5Digest == null ? null : DigestUtil.formatDigest(md5Digest.digest()),
                    sha256Digest == null ? null : DigestUtil.formatDigest(sha256Digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The file data of a media file: its checksums when createChecksums is set. Signatures are
     * made by the update signer afterwards and set with setSignature.
     */
    public static FileData createFileData(File file, boolean createChecksums, boolean createSignatures) throws IOException {
        return createChecksums ? compute(file, true, true) : new FileData(null, null);
    }
}
