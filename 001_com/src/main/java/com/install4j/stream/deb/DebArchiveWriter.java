/*
 * Builds a Debian package from the entries gathered by the base stream. finish first lets the base
 * class complete. It then streams data.tar.gz to a temporary directory, collecting installed size,
 * md5sums lines and conffiles along the way. From those results and the configured fields it
 * builds control.tar.gz in memory, and last it writes all three members as an ar archive to the
 * wrapped output. setDescription and setAdditionalControlEntries only take effect if called before
 * finish, since createControl reads them there.
 */
package com.install4j.stream.deb;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.compiler.build.Installables;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.EntrySink;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.ScriptArchiveStream;
import com.install4j.stream.tar.TarWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.ar.ArArchiveEntry;
import org.apache.commons.compress.archivers.ar.ArArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Writes a Debian package: an ar archive of debian-binary, control.tar.gz (control file, md5sums,
 * conffiles and the maintainer scripts) and data.tar.gz (the added entries below "./").
 */
public class DebArchiveWriter extends ScriptArchiveStream {
    private final OutputStream out;
    private final File tempDir;
    private final String packageName;
    private final String version;
    private final String maintainer;
    private final String section;
    private final String dependencies;
    private final String architecture;
    /**
     * When true, files under ./etc/ are listed in conffiles.
     */
    private final boolean useConfigFiles;
    /**
     * Optional; read only by createControl during finish.
     */
    private String description;
    private String additionalControlEntries;

    public DebArchiveWriter(OutputStream out, ProgressCalculator progressCalculator, EntrySink.Cancellation cancellation, ProgressListener listener,
                            String packageName, String shortName, String version, String revision, String publisher, String maintainerEmail,
                            String section, String dependencies, String architecture, Installables installables, boolean useConfigFiles) throws IOException {
        super(progressCalculator, cancellation, listener);
        this.out = out;
        // Holds data.tar.gz and is also passed as the file of every directory entry written to the
        // data archive.
        this.tempDir = Files.createTempDirectory("deb").toFile();
        // Falls back to the short name in lower case, so "MyApp" gives "myapp".
        this.packageName = packageName == null || packageName.isBlank() ? shortName.toLowerCase() : packageName;
        // Version "1.2" with revision "3" becomes "1.2-3".
        this.version = revision == null || revision.isBlank() ? version : version + "-" + revision;
        // The email, when present, follows the publisher after one space in angle brackets.
        this.maintainer = publisher + (maintainerEmail == null || maintainerEmail.isBlank() ? "" : " <" + maintainerEmail + ">");
        this.section = section;
        this.dependencies = dependencies;
        this.architecture = architecture;
        this.useConfigFiles = useConfigFiles;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdditionalControlEntries(String additionalControlEntries) {
        this.additionalControlEntries = additionalControlEntries;
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        // Declared outside the try so the finally block can delete it.
        File dataFile = new File(tempDir, "data.tar.gz");
        try {
            // Runs the base class's finish before any entries or scripts are read.
            super.finish();
            StringBuilder md5sums = new StringBuilder();
            StringBuilder conffiles = new StringBuilder();
            long installedSize = 0;
            // The data archive goes to disk, and its length is needed later for the ar member
            // header.
            try (OutputStream dataOut = new GZIPOutputStream(Files.newOutputStream(dataFile.toPath()))) {
                TarWriter data = new TarWriter(dataOut, null, this::isCanceled, null, false);
                data.setFixedTime(getFixedTime());
                // The root entry comes first so every path below sits under "./".
                data.addEntry(new FileArchiveEntry("./", 0755, tempDir));
                for (ArchiveEntry entry : getEntries()) {
                    // Backslashes become slashes and leading slashes are dropped, so "\opt\app\x"
                    // and "/opt/app/x" both give "./opt/app/x".
                    String name = "./" + entry.getName().replace('\\', '/').replaceFirst("^/+", "");
                    // Adds each parent directory, searching from index 2 past "./" and skipping a
                    // trailing slash: "./opt/app/x" adds "./opt/" and "./opt/app/".
                    for (int slash = name.indexOf('/', 2); slash > 0 && slash < name.length() - 1; slash = name.indexOf('/', slash + 1)) {
                        data.addEntry(new FileArchiveEntry(name.substring(0, slash + 1), 0755, tempDir));
                    }
                    if (entry instanceof FileArchiveEntry fileEntry) {
                        data.addEntry(new FileArchiveEntry(name, entry.getMode(), fileEntry.getFile(), fileEntry.getOffset(), fileEntry.getLength()));
                        // Only existing regular files count toward size, md5sums and conffiles;
                        // names ending in a slash are skipped.
                        if (fileEntry.getFile() != null && fileEntry.getFile().isFile() && !name.endsWith("/")) {
                            installedSize += fileEntry.getLength();
                            // Each md5sums line is the hex hash, two spaces, then the path without
                            // the leading "./".
                            md5sums.append(md5(fileEntry)).append("  ").append(name.substring(2)).append('\n');
                            if (useConfigFiles && name.startsWith("./etc/")) {
                                // conffiles paths keep the leading slash, e.g. "/etc/app.conf".
                                conffiles.append(name.substring(1)).append('\n');
                            }
                        }
                    } else {
                        // Every entry that is not a file entry is cast to a symlink entry and
                        // written with its link target.
                        data.addEntry(new com.install4j.stream.SymlinkArchiveEntry(name, entry.getMode(), ((com.install4j.stream.SymlinkArchiveEntry)entry).getLinkTarget()));
                    }
                }
                // Completes the tar before the gzip stream is closed by the try.
                data.finish();
            }

            ByteArrayOutputStream control = new ByteArrayOutputStream();
            // Built in memory because its byte array is written directly as an ar member.
            try (TarArchiveOutputStream controlTar = new TarArchiveOutputStream(new GZIPOutputStream(control))) {
                // The control file needs installedSize, so it can only be built after data.tar.gz
                // is written.
                addControlFile(controlTar, "./control", createControl(installedSize), 0644);
                addControlFile(controlTar, "./md5sums", md5sums.toString(), 0644);
                // conffiles is written only when at least one file under /etc/ was found.
                if (conffiles.length() > 0) {
                    addControlFile(controlTar, "./conffiles", conffiles.toString(), 0644);
                }
                // Each script is added only when non-blank; missing ones are left out of the
                // archive.
                addScript(controlTar, "./preinst", getPreInstallScript());
                addScript(controlTar, "./postinst", getInstallScript());
                addScript(controlTar, "./prerm", getUninstallScript());
                addScript(controlTar, "./postrm", getPostUninstallScript());
            }

            // Members go in the order debian-binary, control.tar.gz, data.tar.gz, with
            // debian-binary first as the package format requires.
            try (ArArchiveOutputStream ar = new ArArchiveOutputStream(wrapOutput(out))) {
                byte[] binary = "2.0\n".getBytes(StandardCharsets.US_ASCII);
                addArEntry(ar, "debian-binary", binary);
                addArEntry(ar, "control.tar.gz", control.toByteArray());
                // The header carries the on-disk length, so the data file must already be closed
                // when it is copied in below.
                ar.putArchiveEntry(new ArArchiveEntry("data.tar.gz", dataFile.length(), 0, 0, 0100644, System.currentTimeMillis() / 1000));
                try (InputStream in = new FileInputStream(dataFile)) {
                    in.transferTo(ar);
                }
                ar.closeArchiveEntry();
            }
        } finally {
            // Runs on failure and cancellation too; deleting tempDir only succeeds once the
            // directory is empty.
            dataFile.delete();
            tempDir.delete();
        }
    }

    /**
     * Fields go in a fixed order, and optional ones are written only when non-blank.
     */
    private String createControl(long installedSize) {
        StringBuilder control = new StringBuilder();
        control.append("Package: ").append(packageName).append('\n');
        control.append("Version: ").append(version).append('\n');
        if (section != null && !section.isBlank()) {
            control.append("Section: ").append(section).append('\n');
        }
        control.append("Priority: optional\n");
        control.append("Architecture: ").append(architecture).append('\n');
        if (dependencies != null && !dependencies.isBlank()) {
            control.append("Depends: ").append(dependencies.trim()).append('\n');
        }
        // Installed-Size is in KiB rounded up: 1025 bytes give 2, and 0 bytes give 0.
        control.append("Installed-Size: ").append((installedSize + 1023) / 1024).append('\n');
        control.append("Maintainer: ").append(maintainer).append('\n');
        if (additionalControlEntries != null && !additionalControlEntries.isBlank()) {
            control.append(additionalControlEntries.trim()).append('\n');
        }
        // A blank description falls back to the package name.
        String text = description == null || description.isBlank() ? packageName : description.trim();
        // The first line is the synopsis and later lines become continuation lines indented by one
        // space, with blank lines written as " .": "Tool\n\nDetails" gives "Description: Tool", "
        // .", " Details".
        String[] lines = text.split("\\R");
        control.append("Description: ").append(lines[0]).append('\n');
        for (int i = 1; i < lines.length; i++) {
            control.append(' ').append(lines[i].isBlank() ? "." : lines[i]).append('\n');
        }
        return control.toString();
    }

    private static void addScript(TarArchiveOutputStream tar, String name, String script) throws IOException {
        if (script != null && !script.isBlank()) {
            // Scripts without a shebang get "#!/bin/sh" prepended, and every script is stored
            // executable with mode 0755.
            addControlFile(tar, name, script.startsWith("#!") ? script : "#!/bin/sh\n" + script, 0755);
        }
    }

    private static void addControlFile(TarArchiveOutputStream tar, String name, String content, int mode) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(bytes.length);
        entry.setMode(mode);
        TarWriter.applyDefaults(entry);
        tar.putArchiveEntry(entry);
        tar.write(bytes);
        tar.closeArchiveEntry();
    }

    private static void addArEntry(ArArchiveOutputStream ar, String name, byte[] bytes) throws IOException {
        // Members use uid and gid 0, mode 0100644 (regular file, rw-r--r--) and the current time
        // in seconds.
        ar.putArchiveEntry(new ArArchiveEntry(name, bytes.length, 0, 0, 0100644, System.currentTimeMillis() / 1000));
        ar.write(bytes);
        ar.closeArchiveEntry();
    }

    private static String md5(FileArchiveEntry entry) throws IOException {
        try (InputStream in = new FileInputStream(entry.getFile())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes only the entry's slice of the file, starting at its offset and running for
            // its length.
            in.skipNBytes(entry.getOffset());
            byte[] buffer = new byte[65536];
            long remaining = entry.getLength();
            while (remaining > 0) {
                // Reads at most the remaining bytes so the hash never runs past the slice; an
                // early end of file stops the loop.
                int count = in.read(buffer, 0, (int)Math.min(buffer.length, remaining));
                if (count < 0) {
                    break;
                }
                digest.update(buffer, 0, count);
                remaining -= count;
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required JDK algorithm, but the checked exception is still wrapped as an
            // IOException.
            throw new IOException(e);
        }
    }
}
