/*
 * Checks what AuthenticodeSigDebug prints for a CMS signature file. A signature over a short text
 * is built with Bouncy Castle, written to a temporary file and passed to the tool's main while
 * System.out is captured, and the report is then searched for fixed lines. A copy of the signature
 * with one bit flipped inside the embedded content is run the same way to show the digest
 * mismatch.
 */
package com.install4j.authenticode;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthenticodeSigDebugTest {

    @TempDir
    Path dir;

    /**
     * A signature with intact content verifies; one whose content was changed after signing shows
     * the digest mismatch.
     */
    @Test
    void inspectsSignature() throws Exception {
        byte[] signature = sign("signed content".getBytes(StandardCharsets.UTF_8));
        String intact = run(signature);
        assertTrue(intact.contains("Signer count: 1"), intact);
        assertTrue(intact.contains("messageDigest matches?    : true"), intact);
        assertTrue(intact.contains("Signer verifies?          : true"), intact);

        // The signature is cloned so the intact array stays as it was. The content can be found as
        // plain bytes because sign embeds it in the signature.
        byte[] tampered = signature.clone();
        int index = indexOf(tampered, "signed content".getBytes(StandardCharsets.UTF_8));
        // XOR with 1 flips the lowest bit of the content's first byte, turning 's' into 'r', so
        // the content's digest no longer equals the signed messageDigest attribute.
        tampered[index] ^= 1;
        String changed = run(tampered);
        assertTrue(changed.contains("messageDigest matches?    : false"), changed);
    }

    private String run(byte[] signature) throws Exception {
        // The nanoTime suffix gives each call its own file name in the shared temporary directory.
        Path file = Files.write(dir.resolve("sig" + System.nanoTime() + ".p7b"), signature);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The tool's report is taken from System.out, which the finally block restores even when
        // main throws.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            AuthenticodeSigDebug.main(new String[] {file.toString()});
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static byte[] sign(byte[] content) throws Exception {
        // Bouncy Castle is registered before the builders below use it; adding it again on a later
        // call leaves the existing registration in place.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
        // The certificate is self-signed, with the same name as subject and issuer, and is valid
        // from now for 86,400,000 ms, which is one day.
        X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keyPair.getPublic()).build(signer);
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()), certificate));
        cms.addCertificates(new JcaCertStore(List.of(certificate)));
        // Passing true encapsulates the content in the signature, which the search and the bit
        // flip in the test rely on.
        return cms.generate(new CMSProcessableByteArray(content), true).getEncoded();
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("pattern not found");
    }
}
