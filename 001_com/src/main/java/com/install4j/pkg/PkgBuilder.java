/*
 * Builds a macOS flat package from the entries gathered by BaseBuilder. build first rejects files
 * too large for the payload, then lets the base class collect entries within the first 80% of the
 * progress range. In the rest of the range it writes through XarWriter: a packageId.pkg directory
 * holding Payload, Bom and PackageInfo, followed by a top-level Distribution. createPayload must
 * run first, because it fills the BomWriter and sets payloadSize and bundleName, which the two XML
 * writers read.
 */
package com.install4j.pkg;

import com.welneria.internal.io.IoUtil;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.install4j.build.BaseBuilder;
import com.install4j.build.ContentEntry;
import com.install4j.build.FileEntry;
import com.install4j.build.PayloadEntry;
import com.install4j.build.pkg.bom.BomWriter;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.codesign.apple.AppleCodeSigner;
import com.install4j.compiler.macos.MacBuildContext;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.config.entries.Architecture;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Objects;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry;
import org.apache.commons.compress.archivers.cpio.CpioArchiveOutputStream;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

public class PkgBuilder extends BaseBuilder {

    private final File outputFile;
    private final String packageId;
    private final String version;
    private final String architectures;
    private final String minOsVersion;
    private final AppleCodeSigner signingContext;
    private final DigestAlgorithm signer;
    @NotNull
    private final MacBuildContext macConfig;

    private final OutputStream outputStream;
    private final ProgressRange progressRange;

    /**
     * Named in the size error message as sys.ext.forceDmg, the variable that produces a DMG
     * instead.
     */
    public static final String FORCE_DMG_VARIABLE = "forceDmg";

    /**
     * 8589934591 is 8^11 - 1. maxFileSize32 is 2^32 - 1 = 4294967295, computed in long so the
     * doubling cannot overflow, so the limit below is 4294967295 bytes.
     */
    private final long maxArchiveSize = 8589934591L;
    private final long maxFileSize32 = Integer.MAX_VALUE * 2L + 1L;
    private final long maxFileSizeLimit = Math.min(maxArchiveSize, maxFileSize32);

    public PkgBuilder(OutputStream outputStream, File outputFile, String packageId, String version, Architecture architecture, String minOsVersion, AppleCodeSigner signingContext, DigestAlgorithm signer, ProgressRange progressRange, MacBuildContext macConfig, BuildLogger logger) {
        // The base builder reports into 0 to 0.8 of the caller's range, and archive writing
        // reports into 0.8 to 1.
        super(new ProgressRange(0, 0.8f, progressRange), macConfig.getDefaultOptions(), logger);
        this.progressRange = new ProgressRange(0.8f, 1, progressRange);
        this.outputFile = outputFile;
        this.packageId = packageId;
        this.outputStream = outputStream;
        this.version = version;
        this.architectures = architectureName(architecture);
        this.minOsVersion = minOsVersion;
        this.signingContext = signingContext;
        this.signer = signer;
        this.macConfig = macConfig;
    }

    /**
     * A switch expression over an enum with no default must be exhaustive, so any new Architecture
     * constant fails compilation here until it is mapped. UNIVERSAL yields both names, which
     * become the hostArchitectures attribute.
     */
    private static String architectureName(Architecture architecture) {
        return switch (architecture) {
            case AMD64 -> "x86_64";
            case AARCH64 -> "arm64";
            case UNIVERSAL -> "arm64,x86_64";
        };
    }

    @Override
    public boolean processEntry(PayloadEntry entry) throws IOException, InterruptedException {
        // Each entry is prepared before the base class processes it.
        entry.prepare();
        return super.processEntry(entry);
    }

    @Override
    public void build() throws IOException, InterruptedException {
        info("Writing PKG file");
        // Only FileEntry files that are not directories are checked. A 5,000,000,000 byte file
        // exceeds 4294967295 and fails the build before anything is written.
        if (getEntries().stream().map(e -> e instanceof FileEntry ? ((FileEntry) e).getFile() : null).
                filter(Objects::nonNull).anyMatch(f -> !f.isDirectory() && f.length() > maxFileSizeLimit)) {
            throw new IOException("files larger than " + maxFileSizeLimit + " not supported for pkg creation. You can set the compiler variable sys.ext." + FORCE_DMG_VARIABLE + " to true to create a DMG instead.");
        }
        super.build();

        try (XarWriter xarWriter = new XarWriter(outputStream, outputFile, signingContext, signer, progressRange, options, logger)) {
            xarWriter.startDirectory(packageId + ".pkg");

            // createPayload writes and closes the Payload stream before Bom is opened, and the
            // BomWriter it returns already holds every entry.
            BomWriter bomWriter = createPayload(xarWriter.openEntry("Payload", false));
            try (OutputStream outputStream = xarWriter.openEntry("Bom", true)) {
                bomWriter.write(outputStream);
            }
            try (OutputStream outputStream = xarWriter.openEntry("PackageInfo", true)) {
                writePackageInfo(outputStream);
            }
            // Distribution is written outside the component directory, at the archive's top level.
            xarWriter.endDirectory();

            try (OutputStream outputStream = xarWriter.openEntry("Distribution", true)) {
                writeDistribution(outputStream);
            }
        }
    }

    private void writePackageInfo(OutputStream outputStream) throws IOException {
        Element root = new Element("pkg-info");
        root.setAttribute("overwrite-permissions", "true")
                .setAttribute("relocatable", "false")
                .setAttribute("identifier", packageId)
                .setAttribute("postinstall-action", "none")
                .setAttribute("version", version)
                .setAttribute("format-version", "2")
                .setAttribute("install-location", "/Applications/")
                .setAttribute("auth", "root")
                .setAttribute("preserve-xattr", "true");
        // numberOfFiles is one less than the entry count, and installKBytes is the rounded-up size
        // of the regular files.
        root.addContent(new Element("payload").setAttribute("numberOfFiles", String.valueOf(getEntries().size() - 1))
                .setAttribute("installKBytes", getInstalledSizeKb()));
        root.addContent(createBundleElement("./" + bundleName));
        root.addContent(new Element("bundle-version").addContent(new Element("bundle").setAttribute("id", packageId)));
        root.addContent(new Element("upgrade-bundle").addContent(new Element("bundle").setAttribute("id", packageId)));
        root.addContent(new Element("update-bundle"));
        root.addContent(new Element("atomic-update-bundle"));
        root.addContent(new Element("strict-identifier").addContent(new Element("bundle").setAttribute("id", packageId)));
        root.addContent(new Element("relocate").addContent(new Element("bundle").setAttribute("id", packageId)));
        writeXml(root, outputStream);
    }

    @NotNull
    private String getInstalledSizeKb() {
        // Rounds up: 1025 bytes gives 2 KB, and 0 bytes gives 0.
        return String.valueOf((long) Math.ceil(payloadSize / 1024.0));
    }

    private void writeDistribution(OutputStream outputStream) throws IOException {
        // strip the four-character extension of the bundle name
        String applicationName = bundleName.substring(0, bundleName.length() - 4);
        Element root = new Element("installer-gui-script").setAttribute("minSpecVersion", "2");
        root.addContent(new Element("pkg-ref").setAttribute("id", packageId).addContent(new Element("bundle-version").addContent(createBundleElement(bundleName))));
        root.addContent(new Element("product").setAttribute("id", packageId).setAttribute("version", version));
        root.addContent(new Element("title").addContent(applicationName));
        root.addContent(new Element("options").setAttribute("customize", "never").setAttribute("require-scripts", "false").setAttribute("hostArchitectures", architectures));
        root.addContent(new Element("volume-check").addContent(
                new Element("allowed-os-versions").addContent(
                        new Element("os-version").setAttribute("min", minOsVersion))));
        root.addContent(new Element("choices-outline").addContent(
                new Element("line").setAttribute("choice", "default").addContent(
                        new Element("line").setAttribute("choice", packageId))));
        root.addContent(new Element("choice").setAttribute("id", "default").setAttribute("title", applicationName).setAttribute("versStr", version));
        root.addContent(new Element("choice").setAttribute("id", packageId)
                .setAttribute("title", applicationName).setAttribute("visible", "false").setAttribute("customLocation", "/Applications/")
                .addContent(new Element("pkg-ref").setAttribute("id", packageId)));
        // The element text refers to the component directory that build writes first.
        root.addContent(new Element("pkg-ref").setAttribute("id", packageId).setAttribute("version", version)
                .setAttribute("onConclusion", "none").setAttribute("installKBytes", getInstalledSizeKb())
                .addContent("#" + packageId + ".pkg"));
        writeXml(root, outputStream);
    }

    private Element createBundleElement(String path) {
        // CFBundleVersion comes from the build-date formatting in MacBundleBuilder, not from
        // version.
        return new Element("bundle").setAttribute("path", path).setAttribute("id", packageId)
                .setAttribute("CFBundleShortVersionString", version)
                .setAttribute("CFBundleVersion", MacBundleBuilder.formatBuildDate(macConfig));
    }


    private static void writeXml(Element element, OutputStream outputStream) throws IOException {
        // Pretty-prints the document, trimming text that is only whitespace.
        new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE)).output(new Document(element), outputStream);
    }

    /**
     * Both fields are filled as a side effect of createPayload and read afterwards by
     * writePackageInfo and writeDistribution.
     */
    private long payloadSize = 0;
    private String bundleName;

    /**
     * Writes every entry as gzip-compressed cpio into outputStream and records it in a new
     * BomWriter, with a checksum for regular files and null for links and directories. Closing the
     * cpio stream also closes the gzip stream and the given entry stream.
     */
    private BomWriter createPayload(OutputStream outputStream) throws IOException {
        BomWriter bomWriter = new BomWriter(outputFile);
        // old ASCII (odc) cpio format with 512 byte blocks
        try (CpioArchiveOutputStream cpio = new CpioArchiveOutputStream(new GZIPOutputStream(outputStream), (short) 4, 512, "UTF-8")) {
            for (PayloadEntry entry : getEntries()) {
                Checksum digest = null;
                if (entry instanceof ContentEntry) {
                    ContentEntry contentEntry = (ContentEntry) entry;
                    CpioArchiveEntry newCpioEntry = new CpioArchiveEntry((short) 4, contentEntry.getName());
                    // symbolic link
                    newCpioEntry.setMode(0xa000 | contentEntry.getMode());
                    final byte[] bytes = contentEntry.getContent().getBytes(StandardCharsets.UTF_8);
                    newCpioEntry.setSize(bytes.length);
                    newCpioEntry.setTime(FileTime.fromMillis(entry.getTimestamp()));
                    cpio.putArchiveEntry(newCpioEntry);
                    cpio.write(bytes);
                } else {
                    FileEntry fileEntry = (FileEntry) entry;
                    File file = fileEntry.getFile();
                    // This constructor takes the type, size and time from the file; OR-ing in the
                    // entry's mode adds its permission bits.
                    CpioArchiveEntry newCpioEntry = new CpioArchiveEntry((short) 4, file, fileEntry.getName());
                    newCpioEntry.setMode(newCpioEntry.getMode() | fileEntry.getMode());
                    cpio.putArchiveEntry(newCpioEntry);
                    BasicFileAttributes fileAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                    if (!fileAttributes.isDirectory()) {
                        digest = BomWriter.newDigest();
                        // The checksum builds up while the file streams into the archive, so each
                        // file is read only once; wrapProgress reports the copy.
                        try(InputStream in = new CheckedInputStream(new BufferedInputStream(new FileInputStream(file)), digest)) {
                            IoUtil.copy(in, wrapProgress(cpio));
                        }
                        // Only regular file sizes count toward installKBytes.
                        payloadSize += fileAttributes.size();
                    } else if (bundleName == null) {
                        // The first directory in entry order becomes the bundle name used in
                        // PackageInfo and Distribution.
                        this.bundleName = entry.getName();
                    }
                }
                bomWriter.addEntry(entry, digest);
                // Closed after the BOM record, once this entry's data is fully written.
                cpio.closeArchiveEntry();
            }
        }
        return bomWriter;
    }
}
