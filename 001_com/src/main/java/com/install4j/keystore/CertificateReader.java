/*
 * Loads X.509 certificates from a file by trying several encodings in turn and returns the result
 * of the first attempt that yields certificates. The attempts are PEM blocks holding certificates
 * or PKCS#7 data, then a PKCS#7 structure over the whole file, then a single certificate, then a
 * certificate sequence. Each failed attempt is swallowed, and its stack trace is printed only when
 * the install4j.debugCertReader system property is true. A BuildException is raised for files that
 * are missing, not regular files or larger than 1 GiB, and for files where no attempt succeeds.
 */
package com.install4j.keystore;

import com.melmedor.launcher.BuildException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CertificateReader {
    private static final boolean debug = Boolean.getBoolean("install4j.debugCertReader");
    /**
     * PEM labels handled as PKCS#7 data, compared after the label has been whitespace-normalized
     * and upper-cased.
     */
    private static final Set<String> PEM_PKCS7_TYPES = Set.of(
        "PKCS7",
        "PKCS #7 SIGNED DATA",
        "CMS",
        "SIGNED MESSAGE",
        "PKCS7 SIGNED DATA"
    );

    public static List<X509Certificate> loadCertificates(File certificateFile) throws BuildException, IOException, CertificateException {
        return loadCertificates(certificateFile, null); 
    }

    public static List<X509Certificate> loadCertificates(File certificateFile, @Nullable Provider provider) throws BuildException, IOException, CertificateException {
        if (certificateFile.isFile() && certificateFile.length() <= 1024L * 1024 * 1024) {
            // With no provider the default X.509 factory is used; the same factory serves every
            // parse attempt below.
            CertificateFactory cf = provider == null ? CertificateFactory.getInstance("X.509") : CertificateFactory.getInstance("X.509", provider);

            byte[] fileBytes = Files.readAllBytes(certificateFile.toPath());

            try {
                // US-ASCII decoding is enough to detect and read the PEM armor; the original bytes
                // are kept for the binary attempts.
                String stringBytes = new String(fileBytes, StandardCharsets.US_ASCII);
                if (stringBytes.contains("-----BEGIN")) {
                    try (PemReader reader = new PemReader(new StringReader(stringBytes))) {
                        PemObject obj = reader.readPemObject();
                        List<X509Certificate> certs = new ArrayList<>();
                        while(obj != null) {
                            // Collapses runs of whitespace and upper-cases, so a label such as
                            // "pkcs #7  signed data" matches "PKCS #7 SIGNED DATA".
                            String type = obj.getType().replaceAll("\\s+", " ").trim().toUpperCase(Locale.ROOT);
                            if ("CERTIFICATE".equals(type)) {
                                X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(obj.getContent()));
                                certs.add(x509Cert);
                            } else if (PEM_PKCS7_TYPES.contains(type)) {
                                certs.addAll(parsePkcs7(cf, obj.getContent()));
                            }
                            // Blocks with any other label are skipped without error.
                            obj = reader.readPemObject();
                        }
                        // If no block produced a certificate, control falls through to the binary
                        // attempts over the whole file.
                        if (!certs.isEmpty()) {
                            return certs;
                        }
                    }
                }
            } catch (Exception e) {
                printDebug(e);
            }

            try {
                // A PKCS#7 structure that holds no certificates returns an empty list here instead
                // of reaching the later attempts.
                return parsePkcs7(cf, fileBytes);
            } catch (Exception e) {
                printDebug(e);
            }
            try {
                X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(fileBytes));
                return Collections.singletonList(x509Cert);
            } catch (Exception e) {
                printDebug(e);
            }

            try (InputStream is = new ByteArrayInputStream(fileBytes)) {
                // generateCertificates reads every certificate in the stream; an empty result
                // falls through to the final BuildException.
                Collection<? extends Certificate> certificates = cf.generateCertificates(is);
                List<X509Certificate> x509Certs = toX509Certificates(certificates);
                if (!x509Certs.isEmpty()) {
                    return x509Certs;
                }
            } catch (Exception e) {
                printDebug(e);
            }

            throw new BuildException(certificateFile + " does not contain certificates");
        } else {
            throw new BuildException(certificateFile + " is not a readable certificate file");
        }
    }

    private static List<X509Certificate> parsePkcs7(CertificateFactory cf, byte[] fileBytes) throws CertificateException, IOException {
        try (InputStream in = new ByteArrayInputStream(fileBytes)) {
            CertPath certPath = cf.generateCertPath(in, "PKCS7");
            return toX509Certificates(certPath.getCertificates());
        }
    }

    @NotNull
    private static List<X509Certificate> toX509Certificates(Collection<? extends Certificate> certificates) {
        // Casts each element; Stream.toList returns an unmodifiable list.
        return certificates.stream().map(c -> ((X509Certificate) c)).toList();
    }

    private static void printDebug(Exception e) {
        if (debug) {
            e.printStackTrace();
        }
    }
}
