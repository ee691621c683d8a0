/*
 * Runs the install4jc start script in a child process for each test, with user.home set to the
 * temporary folder, and checks what lands on disk. Most tests write a small .install4j project as
 * a text block, run the compiler, and assert on the exit code, the console output and the media
 * produced. Archives are read with ZipFile or the tar command, property lists with dd-plist, and
 * the DMG, MSI and RPM files by walking their binary layouts. Two tests pass -p with
 * java.io.tmpdir set to the temporary folder, so that installerConfig can find the params file in
 * the staging folder.
 */
package com.install4j;

import com.install4j.extensions.json.ModifyJsonPathAction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The command line compiler, run from the installation folder's start script (bin/install4jc).
 */
class CommandLineCompilerTest {

    @TempDir
    Path dir;

    /**
     * Exit code and the merged standard output and error of one compiler run.
     */
    private record Run(int exitCode, String out) {
    }

    private Run run(String... args) throws Exception {
        // The user.home option comes before the caller's arguments in every run, so the compiler's
        // per-user files resolve inside the temporary folder.
        List<String> command = new ArrayList<>(List.of(new File("target/install4j/bin/install4jc").getAbsolutePath(),
                "-J-Duser.home=" + dir));
        command.addAll(List.of(args));
        // Output goes to out.txt, which each run replaces; standard error is merged in so messages
        // appear in assertion texts.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile());
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process process = builder.start();
        // A run that takes more than 120 seconds fails here before exitValue is read.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return new Run(process.exitValue(), Files.readString(dir.resolve("out.txt")));
    }

    /** The entries of a .tar.gz as tar lists them. */
    private static String tarList(Path archive) throws Exception {
        // tar tzf prints one entry name per line. Merged error output makes a tar failure readable
        // in the assertion message.
        Process tar = new ProcessBuilder("tar", "tzf", archive.toString()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a long listing cannot fill the pipe and stall tar.
        String list = new String(tar.getInputStream().readAllBytes());
        assertEquals(0, tar.waitFor(), list);
        return list;
    }

    /** The installer config that a build with -p left in its staging directory. */
    private String installerConfig() throws Exception {
        try (Stream<Path> files = Files.walk(dir)) {
            // Walks the whole temporary folder and reads the first file named params*.conf;
            // orElseThrow fails when the build left none.
            return Files.readString(files.filter(f -> f.getFileName().toString().matches("params.*\\.conf")).findFirst().orElseThrow());
        }
    }

    @Test
    void helpVersionAndMediaTypes() throws Exception {
        // Only the text is checked here, not the exit code.
        Run help = run("--help");
        assertTrue(help.out().contains("Usage: install4jc [OPTIONS] [config file]"), help.out());
        Run version = run("-V");
        assertEquals(0, version.exitCode(), version.out());
        // the version of the build, which the start script hands the program as a launcher does
        assertTrue(version.out().matches("(?s)install4j version \\d+\\.\\d+ \\(build \\d+\\), built on \\d{4}-\\d{2}-\\d{2}\n.*"), version.out());
        // -M lists the media types, including both the Unix archive and the Windows installer.
        Run types = run("-M");
        assertEquals(0, types.exitCode(), types.out());
        assertTrue(types.out().contains("unixArchive") && types.out().contains("windows"), types.out());
    }

    private void writeProject() throws Exception {
        // The sub folder shows that nested files keep their path below the archive's top folder.
        Files.createDirectories(dir.resolve("files/sub"));
        Files.writeString(dir.resolve("files/readme.txt"), "read me");
        Files.writeString(dir.resolve("files/sub/conf.properties"), "a=b");
        // The media file name is made from compiler variables, which the command line can
        // override; edition defaults to std.
        Files.writeString(dir.resolve("p.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Small Demo" shortName="small" applicationId="1234-5678-9012-3456" version="1.0">
                    <variables>
                      <variable name="edition" value="std" />
                    </variables>
                  </application>
                  <files>
                    <mountPoints>
                      <mountPoint id="22" />
                    </mountPoints>
                    <entries>
                      <dirEntry mountPoint="22" file="./files" />
                    </entries>
                  </files>
                  <launchers />
                  <installerGui />
                  <mediaSets>
                    <windowsArchive name="Windows Archive" id="20" mediaFileName="${compiler:sys.shortName}_${compiler:edition}_${compiler:sys.platform}_${compiler:sys.version}">
                      <jreBundle jreBundleSource="none" />
                    </windowsArchive>
                  </mediaSets>
                  <buildIds />
                </install4j>
                """);
    }

    @Test
    void buildsTheArchiveWithTheVariablesAndReleaseGiven() throws Exception {
        writeProject();
        // -D changes edition to pro, -r replaces version 1.0 with 2.5.1, and -d sets the output
        // folder. The name becomes small + pro + windows-x64 + 2_5_1, with the dots of the version
        // turned into underscores.
        Run build = run("-D", "edition=pro", "-r", "2.5.1", "-d", "out", "p.install4j");
        assertEquals(0, build.exitCode(), build.out());
        Path zip = dir.resolve("out/small_pro_windows-x64_2_5_1.zip");
        assertTrue(Files.exists(zip), build.out());
        try (ZipFile file = new ZipFile(zip.toFile())) {
            // Files stand under a folder named after shortName, keeping their sub folders.
            ZipEntry entry = file.getEntry("small/sub/conf.properties");
            assertNotNull(entry);
            assertEquals("a=b", new String(file.getInputStream(entry).readAllBytes()));
        }
        // The checksum file and the update descriptor name the media file with its checksum and size.
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(zip)));
        // One line for the file: hex digest, a space, an asterisk, the file name and a newline.
        assertEquals(sha256 + " *" + zip.getFileName() + "\n", Files.readString(dir.resolve("out/sha256sums")));
        String updates = Files.readString(dir.resolve("out/updates.xml"));
        // The four attributes are matched as one substring, so their order and spacing are part of
        // the check.
        assertTrue(updates.contains("fileName=\"" + zip.getFileName() + "\" newVersion=\"2.5.1\" newMediaFileId=\"20\" fileSize=\"" + Files.size(zip) + "\""), updates);
        assertTrue(updates.contains("sha256Sum=\"" + sha256 + "\""), updates);
    }

    @Test
    void aVariablesFileThatCannotBeReadIsReported() throws Exception {
        writeProject();
        // -f names a file of variables; an unreadable one ends the run with exit code 1 and this
        // message first.
        Run build = run("-f", "missing.txt", "p.install4j");
        assertEquals(1, build.exitCode(), build.out());
        assertTrue(build.out().startsWith("install4j: cannot read file 'missing.txt'"), build.out());
    }

    @Test
    void dryRunAndAnUnselectedTypeWriteNothing() throws Exception {
        writeProject();
        // -t is a dry run; the walk afterwards must find no .zip anywhere under the temporary
        // folder.
        Run dry = run("-t", "p.install4j");
        assertEquals(0, dry.exitCode(), dry.out());
        assertTrue(dry.out().contains("Dry run"), dry.out());
        try (Stream<Path> files = Files.walk(dir)) {
            assertEquals(List.of(), files.filter(f -> f.toString().endsWith(".zip")).toList());
        }
        // The project has no Unix archive, so selecting only that type builds nothing but still
        // exits with 0.
        Run none = run("-m", "unixArchive", "-d", "none", "p.install4j");
        assertEquals(0, none.exitCode(), none.out());
        assertTrue(none.out().contains("Nothing to do"), none.out());
    }

    @Test
    void anIncrementalBuildUpdatesTheInstallerForThisPlatform() throws Exception {
        writeProject();
        // A Windows archive is no installer for this platform.
        Run none = run("-i", "p.install4j");
        // Exit code 1 when no media file fits the current platform.
        assertEquals(1, none.exitCode(), none.out());
        assertTrue(none.out().contains("No suitable media file was found."), none.out());
        Path project = dir.resolve("p.install4j");
        // Adds a Unix installer, id 21, just before the closing tag of the media sets.
        Files.writeString(project, Files.readString(project).replace("</mediaSets>",
                "<unixInstaller name=\"Unix Installer\" id=\"21\" mediaFileName=\"unix\"><jreBundle jreBundleSource=\"none\" /></unixInstaller></mediaSets>"));
        // A full build first, so unix.sh exists and its bytes can be compared after the
        // incremental one.
        Run build = run("-d", "out", "p.install4j");
        assertEquals(0, build.exitCode(), build.out());
        byte[] installer = Files.readAllBytes(dir.resolve("out/unix.sh"));
        // The same output folder is used, so the incremental build must overwrite unix.sh and pick
        // the Unix installer alone.
        Run test = run("-i", "-d", "out", "p.install4j");
        assertEquals(0, test.exitCode(), test.out());
        assertTrue(test.out().contains("Using media file 'Unix Installer'") && !test.out().contains("Windows Archive"), test.out());
        assertFalse(java.util.Arrays.equals(installer, Files.readAllBytes(dir.resolve("out/unix.sh"))), test.out());
    }

    @Test
    void buildsTheUnixAndMacosArchives() throws Exception {
        // lib stays empty.
        Files.createDirectories(dir.resolve("files/lib"));
        Files.writeString(dir.resolve("files/README.txt"), "read me");
        Files.createDirectories(dir.resolve("extra"));
        Files.writeString(dir.resolve("extra/extra.txt"), "x");
        // Mount point 11 places file set 50's root, which has no location, beside the main files.
        // The media sets cover a Unix archive, deb, RPM, a Mac folder archive as tgz and a DMG
        // tied to launcher 30.
        Files.writeString(dir.resolve("unix.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.2.3" publisher="Demo Inc" mediaDir="out" />
                  <files>
                    <filesets><fileset id="50" name="Extra" /></filesets>
                    <roots><root id="51" fileset="50" /></roots>
                    <mountPoints>
                      <mountPoint id="10" />
                      <mountPoint id="11" root="51" />
                    </mountPoints>
                    <entries>
                      <dirEntry mountPoint="10" file="files" />
                      <dirEntry mountPoint="11" file="extra" />
                    </entries>
                  </files>
                  <launchers><launcher name="Demo" id="30"><executable name="demo" /><java mainClass="demo.Main" /></launcher></launchers>
                  <installerGui />
                  <mediaSets>
                    <unixArchive name="Unix Archive" id="20"><jreBundle jreBundleSource="none" /></unixArchive>
                    <linuxDeb name="Deb" id="21"><jreBundle jreBundleSource="none" /></linuxDeb>
                    <linuxRPM name="RPM" id="22"><jreBundle jreBundleSource="none" /></linuxRPM>
                    <macosFolderArchive name="Mac Folder Archive" id="23" archiveType="tgz"><jreBundle jreBundleSource="none" /></macosFolderArchive>
                    <macosArchive name="Mac DMG" id="24" mediaFileName="demoapp_dmg" launcherId="30"><jreBundle jreBundleSource="none" /></macosArchive>
                  </mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("unix.install4j");
        assertEquals(0, build.exitCode(), build.out());
        Path out = dir.resolve("out");
        // Default names are shortName, platform and version joined by underscores; the Mac archive
        // uses the tgz suffix from its archiveType.
        for (String archive : List.of("demoapp_unix_1_2_3.tar.gz", "demoapp_macos-aarch64_1_2_3.tgz")) {
            String list = tarList(out.resolve(archive));
            assertTrue(list.contains("demoapp/README.txt"), list);
            // The file set with an empty location stands once, at the top.
            assertTrue(list.contains("demoapp/extra.txt") && !list.contains(".i4j_external_"), list);
        }
        // Built without a key, as an evaluation: the launcher's VersionInfo starts with an expiry time (seconds) to come.
        Process tar = new ProcessBuilder("tar", "xzOf", out.resolve("demoapp_macos-aarch64_1_2_3.tgz").toString(), "demoapp/demo.app/Contents/Info.plist").start();
        // The property list comes straight from tar's standard output; JavaVM is the launcher's
        // dictionary.
        NSDictionary javaVm = (NSDictionary) ((NSDictionary) PropertyListParser.parse(tar.getInputStream().readAllBytes())).get("JavaVM");
        String versionInfo = javaVm.get("VersionInfo").toString();
        // The part before the first underscore is read as seconds and must be later than now.
        assertTrue(Long.parseLong(versionInfo.split("_")[0]) > System.currentTimeMillis() / 1000, versionInfo);
        // The DMG's koly trailer points at the data fork and the property list; each partition's chunk table (blkx)
        // inflates, chunk after chunk, to the partition map and the HFS+ volume that holds the files.
        byte[] dmg = Files.readAllBytes(out.resolve("demoapp_dmg.dmg"));
        // The last 512 bytes are the trailer; slice makes its offsets start at zero.
        ByteBuffer koly = ByteBuffer.wrap(dmg, dmg.length - 512, 512).slice();
        assertEquals(0x6B6F6C79, koly.getInt(0));
        // The data fork length is at offset 32. The CRC over that many bytes from the file's start
        // must match the checksum at 88, so the data fork begins at byte 0.
        int dataForkLength = (int) koly.getLong(32);
        CRC32 crc = new CRC32();
        crc.update(dmg, 0, dataForkLength);
        assertEquals(koly.getInt(88), (int) crc.getValue());
        // Offset 216 holds where the property list starts, which must be right after the data
        // fork; its length is at 224.
        assertEquals(dataForkLength, koly.getLong(216));
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(Arrays.copyOfRange(dmg, dataForkLength, dataForkLength + (int) koly.getLong(224)));
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // master takes the stored checksum of each partition in turn, for the trailer's overall
        // checksum.
        CRC32 master = new CRC32();
        for (NSObject blkx : ((NSArray) ((NSDictionary) plist.get("resource-fork")).get("blkx")).getArray()) {
            ByteBuffer mish = ByteBuffer.wrap(((NSData) ((NSDictionary) blkx).get("Data")).bytes());
            // Partitions are contiguous: each must start at the sector count inflated so far,
            // compared with the table's own first sector at offset 8.
            long start = image.size() / 512;
            assertEquals(start, mish.getLong(8));
            crc.reset();
            // Chunk entries are 40 bytes long from offset 204, and the loop stops at an entry
            // whose type is -1. Per entry: the start sector relative to the partition at 8, the
            // sector count at 16, the compressed offset at 24 and the compressed length at 32.
            for (int chunk = 204; mish.getInt(chunk) != -1; chunk += 40) {
                // For example, if the first chunk inflated to 2048 sectors, the second must record
                // relative sector 2048.
                assertEquals(image.size() / 512 - start, mish.getLong(chunk + 8));
                int offset = (int) mish.getLong(chunk + 24);
                byte[] sectors = new InflaterInputStream(new ByteArrayInputStream(dmg, offset, (int) mish.getLong(chunk + 32))).readAllBytes();
                // Each chunk must inflate to exactly its sector count times 512 bytes.
                assertEquals(mish.getLong(chunk + 16) * 512, sectors.length);
                crc.update(sectors);
                image.writeBytes(sectors);
            }
            // Offset 16 of the table is the partition's total sector count, which must equal what
            // its chunks inflated to.
            assertEquals(image.size() / 512 - start, mish.getLong(16));
            // Offset 72 holds the CRC of the partition's inflated data.
            assertEquals(mish.getInt(72), (int) crc.getValue());
            // The same four stored bytes are what feed the master checksum.
            master.update(mish.array(), 72, 4);
        }
        // The trailer holds the master checksum at 360 and the image's total sector count at 492.
        assertEquals(koly.getInt(360), (int) master.getValue());
        assertEquals(koly.getLong(492) * 512, image.size());
        // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets into the
        // image.
        String disk = image.toString(StandardCharsets.ISO_8859_1);
        // The image must start with the partition map's signature, the HFS+ volume header must sit
        // 1024 bytes into the volume at byte 32768, and the readme text must appear uncompressed.
        assertTrue(disk.startsWith("ER") && disk.startsWith("H+", 32768 + 1024) && disk.contains("read me"));
        // The catalog's leaf nodes, each linked forward to the next, hold all the leaf records its header counts.
        ByteBuffer volume = ByteBuffer.wrap(image.toByteArray(), 32768, image.size() - 32768).slice();
        // The catalog's first extent start block, taken from the catalog fork record in the volume
        // header, times the block size at offset 40 gives the catalog's byte offset.
        int catalog = volume.getInt(1024 + 0x110 + 16) * volume.getInt(1024 + 40);
        // The catalog header node gives the node size at offset 32 of the catalog.
        int nodeSize = volume.getShort(catalog + 32);
        int records = 0;
        // Counts records by type; the index is the record type read below.
        int[] types = new int[5];
        // Starts at the first leaf node number and follows each node's forward link at its start
        // until 0.
        for (int node = volume.getInt(catalog + 24); node != 0; node = volume.getInt(catalog + node * nodeSize)) {
            // Offset 10 of a node holds its record count.
            records += volume.getShort(catalog + node * nodeSize + 10);
            int at = catalog + node * nodeSize;
            for (int record = 1; record <= volume.getShort(at + 10); record++) {
                /**
                 * Record offsets are stored backwards at the node's end: record 1's offset is in
                 * the last two bytes, record 2's in the two before.
                 */
                int offset = at + volume.getShort(at + nodeSize - 2 * record);
                /**
                 * The type follows the key: the key length at the record's start, plus its two
                 * bytes, gives where the type is.
                 */
                types[volume.getShort(offset + 2 + volume.getShort(offset))]++;
            }
        }
        // The header's leaf record count must match the records found by walking the chain.
        assertEquals(volume.getInt(catalog + 20), records);
        // Each folder (the bundle's too) stands once: one folder record (type 1) per folder thread record (type 3),
        // as many as the volume header counts with the root.
        assertEquals(types[3], types[1]);
        // The volume header's folder count excludes the root, hence the plus one.
        assertEquals(volume.getInt(1024 + 36) + 1, types[1]);
        byte[] deb = Files.readAllBytes(out.resolve("demoapp_linux_1_2_3.deb"));
        // An ar archive whose first member is debian-binary.
        assertTrue(new String(deb, 0, 21).equals("!<arch>\ndebian-binary"), new String(deb, 0, 21));
        byte[] rpm = Files.readAllBytes(out.resolve("demoapp_linux_1_2_3.rpm"));
        // The first four bytes of the RPM lead.
        assertArrayEquals(new byte[] {(byte) 0xED, (byte) 0xAB, (byte) 0xEE, (byte) 0xDB}, java.util.Arrays.copyOf(rpm, 4));
    }

    @Test
    void buildsTheMediaWithExecutables() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("files/README.txt"), "read me");
        // One project with every installer type, each given a short media file name so the outputs
        // can be found.
        Files.writeString(dir.resolve("all.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.2.3" publisher="Demo Inc" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers><launcher name="Demo" id="30"><executable name="demo" /><java mainClass="demo.Main" /></launcher></launchers>
                  <installerGui />
                  <mediaSets>
                    <unixInstaller name="Unix Installer" id="20" mediaFileName="unix"><jreBundle jreBundleSource="none" /></unixInstaller>
                    <windows name="Windows" id="21" mediaFileName="win"><jreBundle jreBundleSource="none" /></windows>
                    <windows name="Windows MSI" id="22" mediaFileName="msi" msi="true"><jreBundle jreBundleSource="none" /></windows>
                    <windowsArchive name="Windows Archive" id="24" mediaFileName="winarchive"><jreBundle jreBundleSource="none" /></windowsArchive>
                    <linuxDeb name="Deb" id="25" mediaFileName="deb"><jreBundle jreBundleSource="none" /></linuxDeb>
                    <linuxRPM name="RPM" id="26" mediaFileName="rpm"><jreBundle jreBundleSource="none" /></linuxRPM>
                    <macosFolder name="Mac Folder" id="27" mediaFileName="macfolder"><jreBundle jreBundleSource="none" /></macosFolder>
                    <macosArchive name="Mac Archive" id="28" mediaFileName="macarchive" launcherId="30" archiveType="tgz"><jreBundle jreBundleSource="none" /></macosArchive>
                  </mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("all.install4j");
        assertEquals(0, build.exitCode(), build.out());
        Path out = dir.resolve("out");
        // The shell script is followed by the data file with the project's files and the launcher script.
        String sh = Files.readString(out.resolve("unix.sh"), java.nio.charset.StandardCharsets.ISO_8859_1);
        // The script text holds the project's file name and the launcher's main class in plain
        // bytes.
        assertTrue(sh.startsWith("#!/bin/sh") && sh.contains("README.txt") && sh.contains("demo.Main"), build.out());
        // The installer executable: version info, the class path of its embedded runtime and the payload.
        String exe = Files.readString(out.resolve("win.exe"), java.nio.charset.StandardCharsets.ISO_8859_1);
        // Reads the same bytes as UTF-16LE so wide strings become searchable; this only finds
        // strings starting at an even byte offset.
        String wide = new String(exe.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_16LE);
        assertTrue(exe.startsWith("MZ") && exe.contains("README.txt") && wide.contains("Demo Inc"), build.out());
        // The embedded runtime's class path must name i4jruntime.jar and must not contain "set1".
        assertTrue(wide.contains("i4jruntime.jar") && !wide.contains("set1"), build.out());
        // The first four bytes of the compound file header.
        assertArrayEquals(new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0}, java.util.Arrays.copyOf(Files.readAllBytes(out.resolve("msi.msi")), 4));
        // An MSI database whose Property table (name ids, then value ids) holds the project's values.
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem msi = new org.apache.poi.poifs.filesystem.POIFSFileSystem(out.resolve("msi.msi").toFile())) {
            // The storage class id of the root entry must be this fixed id.
            assertEquals(new org.apache.poi.hpsf.ClassID("{000C1084-0000-0000-C000-000000000046}"), msi.getRoot().getStorageClsid());
            com.install4j.msi.StringTable strings = new com.install4j.msi.StringTable();
            // The string pool and string data streams are read into a StringTable. Each stream
            // name is encoded with StreamNames.encode and prefixed with the same character.
            strings.read(msi.createDocumentInputStream("\u4840" + com.install4j.msi.StreamNames.encode("_StringPool")),
                    msi.createDocumentInputStream("\u4840" + com.install4j.msi.StreamNames.encode("_StringData")));
            // The Property table holds two columns of two-byte string ids, all names first and
            // then all values, so rows are bytes / 4. For 10 rows, row 3's name id is at byte 6
            // and its value id at (10 + 3) * 2 = 26.
            ByteBuffer table = ByteBuffer.wrap(msi.createDocumentInputStream("\u4840" + com.install4j.msi.StreamNames.encode("Property")).readAllBytes())
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            java.util.Map<String, String> properties = new java.util.HashMap<>();
            for (int row = 0, rows = table.capacity() / 4; row < rows; row++) {
                properties.put(strings.getString(table.getShort(row * 2)), strings.getString(table.getShort((rows + row) * 2)));
            }
            assertEquals(List.of("Demo App", "1.2.3", "Demo Inc"), List.of(properties.get("ProductName"), properties.get("ProductVersion"), properties.get("Manufacturer")));
            // The Binary.Executable stream name is encoded without the prefix character.
            assertTrue(msi.getRoot().hasEntry(com.install4j.msi.StreamNames.encode("Binary.Executable")), properties.toString());
        }
        try (ZipFile zip = new ZipFile(out.resolve("winarchive.zip").toFile())) {
            // The archive holds the files and the demo.exe launcher under the demoapp folder.
            assertNotNull(zip.getEntry("demoapp/README.txt"));
            assertNotNull(zip.getEntry("demoapp/demo.exe"));
        }
        String list = tarList(out.resolve("macarchive.tgz"));
        assertTrue(list.contains("README.txt"), list);
        assertTrue(list.contains(".app/Contents/MacOS/JavaApplicationStub"), list);
        // The Mac archive must hold the application bundle's stub and no Windows executable.
        assertFalse(list.contains(".exe"), list);
        // These three are only checked for being non-empty.
        for (String file : List.of("deb.deb", "rpm.rpm", "macfolder.dmg")) {
            assertTrue(Files.size(out.resolve(file)) > 0, file);
        }
    }

    @Test
    void compilesTheInstallerScripts() throws Exception {
        // The installer's condition expression is compiled at build time: a wrong one stops the build.
        Files.createDirectories(dir.resolve("files"));
        // An unbalanced condition must stop the build with an error; a valid call must build the
        // installer.
        for (String condition : List.of("nope(", "context.getBooleanVariable(\"x\")")) {
            Files.writeString(dir.resolve("s.install4j"), """
                    <?xml version="1.0" encoding="UTF-8"?>
                    <install4j transformSequenceNumber="12">
                      <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                      <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                      <launchers />
                      <installerGui><applications>
                        <application id="installer" beanClass="com.install4j.runtime.beans.applications.InstallerApplication"><condition>%s</condition></application>
                      </applications></installerGui>
                      <mediaSets><unixInstaller name="Unix Installer" id="20"><jreBundle jreBundleSource="none" /></unixInstaller></mediaSets>
                      <buildIds />
                    </install4j>
                    """.formatted(condition));
            Run build = run("s.install4j");
            // All three expectations flip together with this flag.
            boolean wrong = condition.equals("nope(");
            assertEquals(wrong, build.exitCode() != 0, build.out());
            assertEquals(wrong, build.out().contains("ERROR in application \"Condition expression\" (installer)"), build.out());
            // Default name: shortName, platform and version joined, with the .sh suffix.
            assertEquals(!wrong, Files.exists(dir.resolve("out/demoapp_unix_1_0.sh")), build.out());
        }
    }

    @Test
    void theInstallerConfigHoldsTheBeanPropertiesOfAnAction() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        // The action's serialized bean has a two-element File array and a jsonPath string, both of
        // which must come back from the generated config.
        Files.writeString(dir.resolve("j.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers />
                  <installerGui><applications>
                    <application id="installer" beanClass="com.install4j.runtime.beans.applications.InstallerApplication">
                      <startup><screen id="1" beanClass="com.install4j.runtime.beans.screens.StartupScreen"><actions>
                        <action id="30" beanClass="com.install4j.extensions.json.ModifyJsonPathAction"><serializedBean>
                          <property elementType="java.io.File" length="2" name="files">
                            <element index="0"><string>a.json</string></element>
                            <element index="1"><string>b.json</string></element>
                          </property>
                          <property name="jsonPath">$.a</property>
                        </serializedBean></action>
                      </actions></screen></startup>
                    </application>
                  </applications></installerGui>
                  <mediaSets><unixInstaller name="Unix Installer" id="20"><jreBundle jreBundleSource="none" /></unixInstaller></mediaSets>
                  <buildIds />
                </install4j>
                """);
        // -p keeps the staging directory with the config.
        Run build = run("-J-Djava.io.tmpdir=" + dir, "-p", "j.install4j");
        // The exit code is not checked; the test relies on the params file and on the absence of a
        // serialization error in the output.
        String params = installerConfig();
        assertFalse(build.out().contains("Serialization error"), build.out());
        // Finds the action's object element, then cuts from the nearest "<java " before it to the
        // end of the next "</java>" (7 chars), giving a full document for XMLDecoder.
        int at = params.indexOf("<object class=\"com.install4j.extensions.json.ModifyJsonPathAction\"");
        String java = params.substring(params.lastIndexOf("<java ", at), params.indexOf("</java>", at) + 7);
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(java.getBytes(StandardCharsets.UTF_8)))) {
            // Decoding must rebuild the same File array and path that the project set.
            ModifyJsonPathAction action = (ModifyJsonPathAction) decoder.readObject();
            assertArrayEquals(new File[] {new File("a.json"), new File("b.json")}, action.getFiles());
            assertEquals("$.a", action.getJsonPath());
        }
    }

    @Test
    void mountPointsAfterASkippedExternalRootAreKept() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("files/README.txt"), "read me");
        Files.createDirectories(dir.resolve("extra"));
        Files.writeString(dir.resolve("extra/extra.txt"), "x");
        // Mount point 11, backed by the root at /opt/extra, comes first; after it come the normal
        // mount point 10 and mount point 12, an empty folder named empty.
        Files.writeString(dir.resolve("m.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files>
                    <filesets><fileset id="50" name="Extra" /></filesets>
                    <roots><root id="51" fileset="50" location="/opt/extra" /></roots>
                    <mountPoints>
                      <mountPoint id="11" root="51" />
                      <mountPoint id="10" />
                      <mountPoint id="12" location="empty" />
                    </mountPoints>
                    <entries>
                      <dirEntry mountPoint="10" file="files" />
                      <dirEntry mountPoint="11" file="extra" />
                    </entries>
                  </files>
                  <launchers />
                  <installerGui />
                  <mediaSets><unixArchive name="Unix Archive" id="20"><jreBundle jreBundleSource="none" /></unixArchive></mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("m.install4j");
        assertEquals(0, build.exitCode(), build.out());
        // The build warns about the external root but still exits with 0.
        assertTrue(build.out().contains("External roots cannot be included in an archive media set."), build.out());
        // The external root is skipped, but the empty directory of a later mount point is still in the archive.
        String list = tarList(dir.resolve("out/demoapp_unix_1_0.tar.gz"));
        assertTrue(list.contains("demoapp/empty/") && list.contains("demoapp/README.txt"), list);
    }

    @Test
    void aSplashScreenFileThatIsNoImageOnlyWarns() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("files/README.txt"), "read me");
        // A text file with a .png name, so the size cannot be read.
        Files.writeString(dir.resolve("splash.png"), "not an image");
        Files.writeString(dir.resolve("s.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers><launcher name="Demo" id="30"><executable name="demo" /><splashScreen show="true" bitmapFile="splash.png" /><java mainClass="demo.Main" /></launcher></launchers>
                  <installerGui />
                  <mediaSets><unixArchive name="Unix Archive" id="20"><jreBundle jreBundleSource="none" /></unixArchive></mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("s.install4j");
        assertEquals(0, build.exitCode(), build.out());
        // Reading the splash fails with a warning only, and the archive is still made.
        assertTrue(build.out().contains("Could not read splash.png to determine size of splash screen."), build.out());
        assertTrue(Files.exists(dir.resolve("out/demoapp_unix_1_0.tar.gz")), build.out());
    }

    @Test
    void aMissingTopLevelDmgFileOnlyWarns() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("top.txt"), "top");
        // top.txt exists while missing.txt does not; the second must be reported without failing
        // the DMG.
        Files.writeString(dir.resolve("t.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers><launcher name="Demo" id="30"><executable name="demo" /><java mainClass="demo.Main" /></launcher></launchers>
                  <installerGui />
                  <mediaSets><macosArchive name="Mac DMG" id="20" mediaFileName="dmg" launcherId="30"><jreBundle jreBundleSource="none" />
                    <topLevelFiles><file file="top.txt" dmgName="Top.txt" /><file file="missing.txt" dmgName="Missing.txt" /></topLevelFiles>
                  </macosArchive></mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("t.install4j");
        assertEquals(0, build.exitCode(), build.out());
        // The message names the missing file by its absolute path under the project folder.
        assertTrue(build.out().contains("Top level file " + dir.resolve("missing.txt") + " does not exist."), build.out());
        assertTrue(Files.size(dir.resolve("out/dmg.dmg")) > 0, build.out());
    }

    @Test
    void theInstallerConfigDeletesBothSharedArchivesOnUninstall() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("u.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers />
                  <installerGui />
                  <mediaSets><unixInstaller name="Unix Installer" id="20"><jreBundle jreBundleSource="none" /></unixInstaller></mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("-J-Djava.io.tmpdir=" + dir, "-p", "u.install4j");
        assertEquals(0, build.exitCode(), build.out());
        String params = installerConfig();
        // The text between the first uninstallDelete start tag and its closing tag.
        String delete = params.substring(params.indexOf("<uninstallDelete"), params.indexOf("</uninstallDelete>"));
        // Both the client and the server classes.jsa must be listed for deletion.
        assertTrue(delete.contains("jre/bin/client/classes.jsa") && delete.contains("jre/bin/server/classes.jsa"), delete);
    }

    @Test
    void theMacosLauncherGetsTheNativeLibraryPathUnescapedOnce() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        // The XML entity in the attribute is decoded once by the parser, giving lib/R&D.
        Files.writeString(dir.resolve("m.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers><launcher name="Demo" id="30"><executable name="demo" /><java mainClass="demo.Main" nativeLibraryDirectories="lib/R&amp;D" /></launcher></launchers>
                  <installerGui />
                  <mediaSets><macosFolderArchive name="Mac Folder Archive" id="23" mediaFileName="mac" archiveType="tgz"><jreBundle jreBundleSource="none" /></macosFolderArchive></mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("m.install4j");
        assertEquals(0, build.exitCode(), build.out());
        Process tar = new ProcessBuilder("tar", "xzOf", dir.resolve("out/mac.tgz").toString(), "demoapp/demo.app/Contents/Info.plist").start();
        NSDictionary javaVm = (NSDictionary) ((NSDictionary) PropertyListParser.parse(tar.getInputStream().readAllBytes())).get("JavaVM");
        List<String> options = Arrays.stream(((NSArray) javaVm.get("VMOptionArray")).getArray()).map(NSObject::toString).toList();
        // The library path option must end with the literal R&D, not an escaped form.
        assertTrue(options.stream().anyMatch(o -> o.startsWith("-Djava.library.path=") && o.endsWith("/lib/R&D")), options.toString());
    }

    @Test
    void theMacosInstallerLauncherGetsTheMinimumJavaVersion() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("m.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" javaMinVersion="11" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers />
                  <installerGui />
                  <mediaSets><macosFolder name="Mac Folder" id="20" mediaFileName="mac"><jreBundle jreBundleSource="none" /></macosFolder></mediaSets>
                  <buildIds />
                </install4j>
                """);
        // This option makes the installer come out as a tgz, so tar can read its Info.plist.
        Run build = run("-J-Dinstall4j.macInstallerType=tgz", "m.install4j");
        assertEquals(0, build.exitCode(), build.out());
        Process tar = new ProcessBuilder("tar", "xzOf", dir.resolve("out/mac.tgz").toString(), "Demo App Installer.app/Contents/Info.plist").start();
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(tar.getInputStream().readAllBytes());
        List<String> options = Arrays.stream(((NSArray) ((NSDictionary) plist.get("JavaVM")).get("VMOptionArray")).getArray()).map(NSObject::toString).toList();
        // The minimum version stands as its own key in the property list.
        assertEquals("11", plist.get("i4j.minVersion").toString(), options.toString());
        // It must not also appear as a VM option.
        assertFalse(options.contains("11"), options.toString());
    }

    @Test
    void theUnixInstallerTakesACustomCodeArchiveWithALongName() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        // The name is 104 characters, longer than the 100-byte name field of a tar header.
        String archive = "x".repeat(100) + ".jar";
        // A jar with one empty entry is enough to be taken as custom code.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(dir.resolve(archive)))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
        }
        Files.writeString(dir.resolve("c.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers />
                  <installerGui><customCode><archive location="%s" /></customCode></installerGui>
                  <mediaSets><unixInstaller name="Unix Installer" id="20" mediaFileName="unix"><jreBundle jreBundleSource="none" /></unixInstaller></mediaSets>
                  <buildIds />
                </install4j>
                """.formatted(archive));
        Run build = run("c.install4j");
        assertEquals(0, build.exitCode(), build.out());
        // The script ends with the gzipped tar that it extracts; the archive stands under user/ with its whole name.
        byte[] sh = Files.readAllBytes(dir.resolve("out/unix.sh"));
        String script = new String(sh, StandardCharsets.ISO_8859_1);
        // The greedy match finds the last line starting with "tail -c" and captures its byte
        // count, which is the length of the trailing payload.
        int length = Integer.parseInt(script.replaceFirst("(?s).*\ntail -c (\\d+) .*", "$1"));
        Path tgz = dir.resolve("sfx.tar.gz");
        Files.write(tgz, Arrays.copyOfRange(sh, sh.length - length, sh.length));
        String list = tarList(tgz);
        // The full name followed by a newline, so a cut-off name fails.
        assertTrue(list.contains("user/" + archive + "\n"), list);
    }

    @Test
    void theRpmPayloadNamesANonAsciiFileInUtf8() throws Exception {
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("files/caf\u00e9.txt"), "x");
        Files.writeString(dir.resolve("r.install4j"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <install4j transformSequenceNumber="12">
                  <application name="Demo App" shortName="demoapp" applicationId="1234-5678-9012-3456" version="1.0" mediaDir="out" />
                  <files><mountPoints><mountPoint id="10" /></mountPoints><entries><dirEntry mountPoint="10" file="files" /></entries></files>
                  <launchers />
                  <installerGui />
                  <mediaSets><linuxRPM name="RPM" id="20" mediaFileName="rpm"><jreBundle jreBundleSource="none" /></linuxRPM></mediaSets>
                  <buildIds />
                </install4j>
                """);
        Run build = run("r.install4j");
        assertEquals(0, build.exitCode(), build.out());
        // The lead (96 bytes), the signature (padded to 8 bytes) and the header come before the gzipped cpio payload.
        ByteBuffer rpm = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("out/rpm.rpm")));
        // Lead of 96 bytes, then the signature: a 16-byte intro, 16 bytes per index entry (count
        // at +8) and its data (size at +12), padded to 8. For 3 entries and 84 data bytes: 96 + 16
        // + 48 + 84 = 244, rounded up to 248.
        int header = (96 + 16 + rpm.getInt(96 + 8) * 16 + rpm.getInt(96 + 12) + 7) / 8 * 8;
        // The main header has the same layout and no padding; the payload follows it directly.
        int payload = header + 16 + rpm.getInt(header + 8) * 16 + rpm.getInt(header + 12);
        // The rest of the file is gunzipped into the cpio archive.
        byte[] cpio = new java.util.zip.GZIPInputStream(new ByteArrayInputStream(rpm.array(), payload, rpm.capacity() - payload)).readAllBytes();
        String names = new String(cpio, StandardCharsets.UTF_8);
        // The name must appear UTF-8 encoded and end with the NUL that closes cpio names.
        assertTrue(names.contains("/caf\u00e9.txt\0"), names);
    }
}
