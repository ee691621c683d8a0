package com.install4j.authenticode;

import com.welneria.internal.io.DigestingOutputStream;
import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.io.IoUtils;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.melmedor.runtime.util.NullOutputStream;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.TimestampClient;
import com.install4j.msi.ExecutableWrapper;
import com.install4j.msi.MsiCopier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.jetbrains.annotations.NotNull;

public class OleFileSigner {

    private final AuthenticodeSigner signer;

    private IoUtils.Processor compiledExecutableProcessor;

    public OleFileSigner(CertificateSource signerConfig, DigestAlgorithm signatureSettings, boolean commercial, TimestampClient timestampConfig, @NotNull BuildLogger log, boolean allowSelfSigned) throws CertificateAccessException {
        signer = new AuthenticodeSigner(signerConfig, signatureSettings, commercial, timestampConfig, log, allowSelfSigned);
    }

    public void signFile(File msiFile, String description, boolean inMemory, BuildLogger log, IoUtils.Processor compiledExecutableProcessor) throws IOException, BuildException, CertificateAccessException {
        this.compiledExecutableProcessor = compiledExecutableProcessor;

        if (inMemory) {
            try (POIFSFileSystem poiFs = openFileSystem(msiFile)) {
                DirectoryEntry root = poiFs.getRoot();
                digestEntries(root);

                addSignatureStream(poiFs, description);
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(msiFile))) {
                    poiFs.writeFilesystem(os);
                }
            }
        } else {
            try (POIFSFileSystem poiFs = new POIFSFileSystem(msiFile, true)) {
                digestEntries(poiFs.getRoot());
            }
            try (POIFSFileSystem poiFs = new POIFSFileSystem(msiFile, false)) {
                MsiCopier.logEntries(poiFs, log);
                addSignatureStream(poiFs, description);
                MsiCopier.logEntries(poiFs, log);
                poiFs.writeFilesystem();
            }
        }

    }

    private void addSignatureStream(POIFSFileSystem poiFs, String description) throws IOException, BuildException, CertificateAccessException {
        byte[] signature = signer.sign(true, description);
        poiFs.getRoot().createDocument("\u0005DigitalSignature", new ByteArrayInputStream(signature));
    }

    @NotNull
    private static POIFSFileSystem openFileSystem(File comOrMsiFile) throws IOException {
        try (InputStream is = new BufferedInputStream(new FileInputStream(comOrMsiFile))) {
            // reads the whole file into memory
            return new POIFSFileSystem(is);
        }
    }

    private void digestEntries(DirectoryEntry directoryEntry) throws IOException {
        List<Entry> entries = sortedEntries(directoryEntry);
        for (Entry entry : entries) {
            if (entry.isDirectoryEntry()) {
                digestEntries((DirectoryEntry) entry);
            } else {
                try (InputStream is = new BufferedInputStream(new ExecutableWrapper(new DocumentInputStream((DocumentEntry) entry), this.compiledExecutableProcessor));
                     DigestingOutputStream digestStream = new DigestingOutputStream(new NullOutputStream(), signer.getDigest())) {
                    ExcludeMatcher.copy(is, digestStream);
                }
            }
        }
        byte[] clsid = new byte[16];
        directoryEntry.getStorageClsid().write(clsid, 0);
        signer.updateDigest(clsid);
    }

    private List<Entry> sortedEntries(DirectoryEntry directoryEntry) {
        List<Entry> entries = new ArrayList<>();

        Iterator<Entry> entryIterator = directoryEntry.getEntries();
        while (entryIterator.hasNext()) {
            entries.add(entryIterator.next());
        }
        // order by the unsigned bytes of the UTF-16LE names, shorter names first on a common prefix
        entries.sort((e1, e2) -> {
            byte[] bytes1 = e1.getName().getBytes(StandardCharsets.UTF_16LE);
            byte[] bytes2 = e2.getName().getBytes(StandardCharsets.UTF_16LE);

            int len = Math.min(bytes1.length, bytes2.length);
            for (int i = 0; i < len; i++) {
                int byte1 = Byte.toUnsignedInt(bytes1[i]);
                int byte2 = Byte.toUnsignedInt(bytes2[i]);

                if (byte1 > byte2) {
                    return 1;
                }
                if (byte1 < byte2) {
                    return -1;
                }
            }

            return Integer.compare(bytes1.length, bytes2.length);
        });

        return entries;
    }
}
