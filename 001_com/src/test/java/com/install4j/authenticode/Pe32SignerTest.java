/*
 * Builds a minimal PE32 image in memory, signs it through Pe32Signer with a key from a freshly
 * written PKCS #12 file, and then reads the PE header back to locate the certificate table. The
 * table is copied to its own file, and both files are passed to AuthenticodeSigDebug, whose
 * captured report must show that the signer verifies and that the computed PE hash matches the
 * embedded one. A second case pads the image with extra bytes and expects the table after them.
 */
package com.install4j.authenticode;

import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.PkcsFileProvider;
import com.install4j.certificates.TimestampClient;
import com.melmedor.BuildLogger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Authenticode signing of a PE file with a key from a PKCS #12 key store, without a timestamp; the
 * signature is checked with AuthenticodeSigDebug.
 */
class Pe32SignerTest {

    @TempDir
    Path dir;

    /** A PE32 file: headers in 0x200 bytes and one .text section of 0x200 bytes holding "ret". */
    private static byte[] peFile() {
        // The image is 0x400 bytes in all: headers up to 0x200, then the section's raw data from
        // 0x200 to 0x400. The buffer is little-endian, as PE fields are.
        ByteBuffer b = ByteBuffer.allocate(0x400).order(ByteOrder.LITTLE_ENDIAN);
        // The int at 0x3c gives the offset of the PE header, here 0x40.
        b.put(0, (byte) 'M').put(1, (byte) 'Z').putInt(0x3c, 0x40);
        b.position(0x40);
        // The 4-byte signature is followed by the 20-byte file header. 0xE0 (224) is the optional
        // header size: 96 bytes of fields plus 16 data directories of 8 bytes each.
        b.put(new byte[] {'P', 'E', 0, 0}).putShort((short) 0x14c).putShort((short) 1).putInt(0).putInt(0).putInt(0)
                .putShort((short) 0xE0).putShort((short) 0x0102);
        b.putShort((short) 0x10b).put((byte) 14).put((byte) 0).putInt(0x200).putInt(0).putInt(0).putInt(0x1000).putInt(0x1000)
                .putInt(0x2000).putInt(0x400000).putInt(0x1000).putInt(0x200).putShort((short) 6).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 6).putShort((short) 0).putInt(0).putInt(0x2000)
                .putInt(0x200).putInt(0).putShort((short) 3).putShort((short) 0x8540).putInt(0x100000).putInt(0x1000)
                .putInt(0x100000).putInt(0x1000).putInt(0).putInt(16);
        // The 16 data directories are left zero. The certificate table entry among them sits at
        // 0x40 + 4 + 20 + 96 + 4 × 8 = 0xD8, where the test later reads it.
        b.position(b.position() + 16 * 8);
        // The section header follows the directories at 0xB8 + 128 = 0x138, well inside the 0x200
        // bytes of headers.
        b.put(Arrays.copyOf(".text".getBytes(), 8)).putInt(0x1000).putInt(0x1000).putInt(0x200).putInt(0x200).putInt(0).putInt(0)
                .putShort((short) 0).putShort((short) 0).putInt(0x60000020);
        b.put(0x200, (byte) 0xc3);
        return b.array();
    }

    /** Signs the file in place with a new self-signed key from a PKCS #12 key store, without a timestamp. */
    private Path sign(Path pe) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty key store in memory. It is written to ks.p12 with the
        // same password the provider is given afterwards.
        keyStore.load(null, null);
        keyStore.setKeyEntry("signer", keyPair.getPrivate(), "secret".toCharArray(),
                new Certificate[] {new JcaX509CertificateConverter().getCertificate(holder)});
        Path p12 = dir.resolve("ks.p12");
        try (OutputStream out = Files.newOutputStream(p12)) {
            keyStore.store(out, "secret".toCharArray());
        }
        PkcsFileProvider source = new PkcsFileProvider(p12.toFile());
        source.reloadIfNeeded("secret", BuildLogger.DEFAULT);
        new Pe32Signer(source, DigestAlgorithm.SHA2, false, new TimestampClient(null, 10, 3), BuildLogger.DEFAULT, true).signFile(pe.toFile());
        return pe;
    }

    /** What AuthenticodeSigDebug prints for the certificate table and the signed file. */
    private static String debugReport(Path table, Path pe) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            AuthenticodeSigDebug.main(new String[] {table.toString(), pe.toString()});
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    void signedFileCarriesAVerifyingSignature() throws Exception {
        Path pe = sign(Files.write(dir.resolve("mini.exe"), peFile()));

        ByteBuffer signed = ByteBuffer.wrap(Files.readAllBytes(pe)).order(ByteOrder.LITTLE_ENDIAN);
        // The signer fills the certificate table directory entry, with the offset at 0xD8 and the
        // size at 0xDC.
        int tableOffset = signed.getInt(0xD8);
        int tableSize = signed.getInt(0xDC);
        // The table starts at the old end of the 0x400-byte file and runs to the new end, so the
        // signer appended it.
        assertEquals(0x400, tableOffset);
        assertEquals(signed.capacity(), tableOffset + tableSize);
        // The table's first int is its length, used below to cut the table out. The short at
        // offset 6 is its certificate type, which is 2 for PKCS signed data.
        int length = signed.getInt(tableOffset);
        assertEquals(0x0002, signed.getShort(tableOffset + 6));
        Path table = Files.write(dir.resolve("table.bin"), Arrays.copyOfRange(signed.array(), tableOffset, tableOffset + length));
        String report = debugReport(table, pe);
        assertTrue(report.contains("Signer verifies?          : true"), report);
        assertTrue(report.contains("PE hash matches embedded?          : true"), report);
    }

    /** Data appended after the last section, as installers carry, is part of the authentihash. */
    @Test
    void appendedDataIsHashed() throws Exception {
        byte[] withData = Arrays.copyOf(peFile(), 0x500);
        Arrays.fill(withData, 0x400, 0x500, (byte) 'd');
        Path pe = sign(Files.write(dir.resolve("data.exe"), withData));

        ByteBuffer signed = ByteBuffer.wrap(Files.readAllBytes(pe)).order(ByteOrder.LITTLE_ENDIAN);
        int tableOffset = signed.getInt(0xD8);
        // The 0x100 appended bytes stay in place, and the table starts after them at 0x500.
        assertEquals(0x500, tableOffset);
        Path table = Files.write(dir.resolve("table.bin"), Arrays.copyOfRange(signed.array(), tableOffset, tableOffset + signed.getInt(tableOffset)));
        String report = debugReport(table, pe);
        assertTrue(report.contains("PE hash matches embedded?          : true"), report);
    }
}
