/*
 * Indexes the certificates found in the regular files directly inside a set of directories, then
 * walks issuer links upward from a leaf certificate to assemble a chain. The constructor reads
 * each file through CertificateReader and keys every certificate by its subject principal plus
 * subject unique ID; files that fail to load are skipped without notice. buildChain looks up each
 * certificate's issuer key in that index and also records a score in a shared field, so
 * getChainScore must be read after the buildChain call it belongs to.
 */
package com.install4j.certificates;

import com.install4j.keystore.CertificateReader;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CertificateStore {
    /**
     * Keyed by subject, so a certificate read later with the same subject principal and unique ID
     * replaces the earlier one.
     */
    private Map<CertificateKey, CertificateEntry> certificates = new HashMap<>();
    /**
     * Score of the most recent chain: each parent added contributes its file length plus 500, and
     * the leaf contributes nothing. For example, parents from files of 1200 and 800 bytes give
     * 1700 + 1300 = 3000.
     */
    private int chainScore;

    public CertificateStore(List<File> rootDirectories, @Nullable Provider provider) throws CertificateException, IOException {
        for (File rootDirectory : rootDirectories) {
            // listFiles returns null when the root is not a directory or cannot be read; such
            // roots are skipped, and subdirectories are not searched.
            final File[] files = rootDirectory.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isFile()) {
                    // Any Throwable from reading or indexing a file is swallowed, so unreadable or
                    // non-certificate files are skipped.
                    try {
                        // One file may hold several certificates; each of them is stored with the
                        // length of the whole file, cast to int.
                        final List<X509Certificate> certificates = CertificateReader.loadCertificates(f, provider);
                        for (X509Certificate certificate : certificates) {
                            this.certificates.put(new CertificateKey(certificate.getSubjectX500Principal(), certificate.getSubjectUniqueID()),
                                    new CertificateEntry(certificate, (int) f.length()));
                        }
                    } catch (Throwable e) {
                        // ignore
                    }

                }
            }
        }
    }

    /**
     * Follows issuer keys upward from the leaf. It stops at a self-signed certificate (issuer key
     * equals subject key) or at an issuer not in the store or already in the chain. The returned chain always starts with
     * the leaf.
     */
    public List<X509Certificate> buildChain(X509Certificate leaf) throws IOException, CertificateException {
        // Reset so the score reflects only the chain built by this call.
        chainScore = 0;
        final List<X509Certificate> chain = new ArrayList<>();
        chain.add(leaf);
        while (true) {
            // A null leaf is the stop signal set below; otherwise the walk ends at a self-signed
            // certificate, whose issuer key equals its subject key.
            if (leaf == null || new CertificateKey(leaf.getIssuerX500Principal(), leaf.getIssuerUniqueID()).equals(
                    new CertificateKey(leaf.getSubjectX500Principal(), leaf.getSubjectUniqueID())))
                break;
            final CertificateEntry certificateEntry = certificates.get(new CertificateKey(leaf.getIssuerX500Principal(), leaf.getIssuerUniqueID()));
            X509Certificate parent = certificateEntry != null ? certificateEntry.certificate : null;
            // The contains check ends the walk when an issuer is already in the chain, so two
            // certificates that name each other as issuer cannot loop forever.
            if (parent != null && !chain.contains(parent)) {
                chain.add(parent);
                chainScore += certificateEntry.size + 500;
                leaf = parent;
            } else {
                // Clearing leaf ends the loop at the next check; the chain built so far is
                // returned as it stands.
                leaf = null;
            }
        }
        return chain;
    }

    public int getChainScore() {
        return chainScore;
    }

    /**
     * Lookup key made of a principal and an optional unique ID. Keys are equal when the principals
     * are equal and the ID arrays hold the same values, and two null arrays also count as equal.
     */
    public static class CertificateKey {
        Principal subject;
        boolean[] uniqueId;

        public CertificateKey(Principal subject, boolean[] uniqueId) {
            this.subject = subject;
            this.uniqueId = uniqueId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CertificateKey that = (CertificateKey) o;

            // The subject is assumed non-null; a null subject throws NullPointerException here and
            // in hashCode.
            if (!subject.equals(that.subject)) return false;
            return Arrays.equals(uniqueId, that.uniqueId);
        }

        @Override
        public int hashCode() {
            // A null array hashes as 0 and other arrays hash by content, which keeps hashCode
            // consistent with equals.
            return 31 * subject.hashCode() + (uniqueId != null ? Arrays.hashCode(uniqueId) : 0);
        }
    }

    /**
     * A certificate paired with the length of the file it came from, which buildChain adds to the
     * chain score.
     */
    public static class CertificateEntry {
        X509Certificate certificate;
        int size;

        public CertificateEntry(X509Certificate certificate, int size) {
            this.certificate = certificate;
            this.size = size;
        }
    }
}
