/*
 * Stands in for the maker's native files of the installation folder, which no registry serves and
 * the tree doesn't hold: the Windows launcher templates (resource/winln.bin, winsvc.bin,
 * winins.bin per architecture suffix), their manifests (resource/manifest, manifest.dpi), the
 * Windows helpers (resource/i4jdel.exe, i4jinst_0.dll), the default icons (install4j.ico,
 * resource/custom*.png/.ico), the MSI templates (template.msi per suffix), the macOS stubs
 * (resource/macos/JavaApplicationStub, mac_installer per suffix), libraries, icons and menu nib,
 * the DMG backgrounds (resource/dmg_background_*.png), and the exe maker's launcher library that
 * executables with a bundled JRE carry (exe4jlib.jar, a jar with only a manifest and module-info.class).
 *
 * Each file is the least its reader in the compilers accepts: a PE image with headers, one section
 * of a return instruction and room for the resource section header ResourceWriter adds; manifest
 * text with the tokens ExecutableBuilder replaces; an MSI database with the streams, summary
 * properties and placeholders MsiWriter reads; a Mach-O header with a __TEXT and a __LINKEDIT
 * segment (fat for the universal suffix); blank images. None of them runs on its platform.
 *
 * Run by the dist build with the installation's lib/ on the class path:
 * java -cp 'lib/*' StandIns.java <installation folder>
 */

import com.install4j.msi.StreamNames;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.classfile.ClassFile;
import java.lang.classfile.attribute.ModuleAttribute;
import java.lang.constant.ModuleDesc;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class StandIns {

    /** Suffix, PE machine, Template summary property of the Windows architectures (melmedor.config.Architecture). */
    private static final String[][] WINDOWS = {{"", "014C", "Intel"}, {".64", "8664", "x64"}, {".arm64", "AA64", "Arm64"}};

    public static void main(String[] args) throws Exception {
        Path home = Path.of(args[0]);
        Path resource = Files.createDirectories(home.resolve("resource"));
        Path macos = Files.createDirectories(resource.resolve("macos"));
        for (String[] arch : WINDOWS) {
            int machine = Integer.parseInt(arch[1], 16);
            for (String name : List.of("winln.bin", "winsvc.bin", "winins.bin", "i4jdel.exe")) {
                Files.write(resource.resolve(name + arch[0]), pe(machine, false));
            }
            Files.write(resource.resolve("i4jinst_0.dll" + arch[0]), pe(machine, true));
            Files.writeString(resource.resolve("manifest" + arch[0]), manifest(""));
            Files.writeString(resource.resolve("manifest.dpi" + arch[0]), manifest("""
                      <application xmlns="urn:schemas-microsoft-com:asm.v3"><windowsSettings>
                        <dpiAware xmlns="http://schemas.microsoft.com/SMI/2005/WindowsSettings">DPI_AWARE_TOKEN</dpiAware>
                        <dpiAwareness xmlns="http://schemas.microsoft.com/SMI/2016/WindowsSettings">DPI_AWARENESS_TOKEN</dpiAwareness>
                      </windowsSettings></application>
                    """));
            msi(home.resolve("template.msi" + arch[0]), arch[2]);
        }
        Files.write(home.resolve("install4j.ico"), ico());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(home.resolve("exe4jlib.jar")), manifest)) {
            jar.putNextEntry(new JarEntry("module-info.class"));
            jar.write(ClassFile.of().buildModule(ModuleAttribute.of(ModuleDesc.of("exe4jlib"),
                    module -> module.requires(ModuleDesc.of("java.base"), ClassFile.ACC_MANDATED, null))));
        }
        Files.write(resource.resolve("custom.ico"), ico());
        for (int size : new int[] {16, 32, 48, 128, 256}) {
            Files.write(resource.resolve("custom_" + size + ".png"), png(size, size));
        }
        Files.write(resource.resolve("dmg_background_installer.png"), png(600, 362));
        Files.write(resource.resolve("dmg_background_archive.png"), png(600, 410));

        // macOS: the architecture suffixes of config.entries.Architecture, "" being universal (fat).
        for (String stub : List.of("JavaApplicationStub", "mac_installer")) {
            Files.write(macos.resolve(stub + ".arm64"), macho(ARM64, 2));
            Files.write(macos.resolve(stub + ".x86_64"), macho(X86_64, 2));
            Files.write(macos.resolve(stub), fat(2));
        }
        for (int i = 0; i < 2; i++) {
            Files.write(macos.resolve("libi4jinst_" + i + ".dylib"), fat(6));
        }
        for (String icns : List.of("app.icns", "custom.icns", "install.icns", "custom_installer.icns")) {
            Files.write(macos.resolve(icns), icns());
        }
        Files.writeString(macos.resolve("MainMenu.nib"), "NIBArchive");
    }

    /** A PE32 (x86) or PE32+ image: headers of 0x200 bytes, one .text section of 0x200 bytes. */
    static byte[] pe(int machine, boolean dll) {
        boolean plus = machine != 0x14C;
        int optionalSize = plus ? 240 : 224;
        ByteBuffer b = ByteBuffer.allocate(0x400).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, (byte) 'M').put(1, (byte) 'Z').putInt(0x3C, 0x40);
        b.putInt(0x40, 0x4550);
        int coff = 0x44;
        b.putShort(coff, (short) machine).putShort(coff + 2, (short) 1).putShort(coff + 16, (short) optionalSize)
                .putShort(coff + 18, (short) ((plus ? 0x22 : 0x102) | (dll ? 0x2000 : 0)));
        int o = coff + 20;
        b.putShort(o, (short) (plus ? 0x20B : 0x10B)).putInt(o + 4, 0x200).putInt(o + 16, 0x1000).putInt(o + 20, 0x1000);
        if (plus) {
            b.putLong(o + 24, dll ? 0x180000000L : 0x140000000L);
        } else {
            b.putInt(o + 28, dll ? 0x10000000 : 0x400000);
        }
        b.putInt(o + 32, 0x1000).putInt(o + 36, 0x200).putShort(o + 40, (short) 6).putShort(o + 48, (short) 6)
                .putInt(o + 56, 0x2000).putInt(o + 60, 0x200).putShort(o + 68, (short) 2).putShort(o + 70, (short) 0x8160);
        int stack = o + 72;
        if (plus) {
            b.putLong(stack, 0x100000).putLong(stack + 8, 0x1000).putLong(stack + 16, 0x100000).putLong(stack + 24, 0x1000);
        } else {
            b.putInt(stack, 0x100000).putInt(stack + 4, 0x1000).putInt(stack + 8, 0x100000).putInt(stack + 12, 0x1000);
        }
        b.putInt(o + (plus ? 108 : 92), 16);
        int section = o + optionalSize;
        b.put(section, ".text".getBytes(StandardCharsets.US_ASCII)).putInt(section + 8, 4).putInt(section + 12, 0x1000)
                .putInt(section + 16, 0x200).putInt(section + 20, 0x200).putInt(section + 36, 0x60000020);
        if (machine == 0xAA64) {
            b.putInt(0x200, 0xD65F03C0);
        } else {
            b.put(0x200, (byte) 0xC3);
        }
        return b.array();
    }

    static String manifest(String application) {
        return """
                <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
                <assembly xmlns="urn:schemas-microsoft-com:asm.v1" manifestVersion="1.0">
                  <dependency><dependentAssembly>
                    <assemblyIdentity type="win32" name="Microsoft.Windows.Common-Controls" version="6.0.0.0" processorArchitecture="*" publicKeyToken="6595b64144ccf1df" language="*"/>
                  </dependentAssembly></dependency>
                  <trustInfo xmlns="urn:schemas-microsoft-com:asm.v3"><security><requestedPrivileges>
                    <requestedExecutionLevel level="EXECUTION_LEVEL_TOKEN" uiAccess="false"/>
                  </requestedPrivileges></security></trustInfo>
                """ + application + "</assembly>\n";
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** One 16x16 PNG image. */
    static byte[] ico() throws IOException {
        byte[] image = png(16, 16);
        ByteBuffer b = ByteBuffer.allocate(22 + image.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(2, (short) 1).putShort(4, (short) 1);
        b.put(6, (byte) 16).put(7, (byte) 16).putShort(10, (short) 1).putShort(12, (short) 32).putInt(14, image.length).putInt(18, 22);
        b.put(22, image);
        return b.array();
    }

    /** One 16x16 PNG image as 'icp4'. */
    static byte[] icns() throws IOException {
        byte[] image = png(16, 16);
        ByteBuffer b = ByteBuffer.allocate(16 + image.length);
        b.put("icns".getBytes(StandardCharsets.US_ASCII)).putInt(16 + image.length);
        b.put("icp4".getBytes(StandardCharsets.US_ASCII)).putInt(8 + image.length).put(image);
        return b.array();
    }

    private static final int ARM64 = 0x0100000C, X86_64 = 0x01000007;

    /** A 64-bit Mach-O of the file type (2 executable, 6 dylib): __TEXT with the header, an empty __LINKEDIT. */
    static byte[] macho(int cpu, int fileType) {
        ByteBuffer b = ByteBuffer.allocate(0x8000).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 0xFEEDFACF).putInt(4, cpu).putInt(8, cpu == ARM64 ? 0 : 3).putInt(12, fileType)
                .putInt(16, 2).putInt(20, 2 * 72).putInt(24, 0x200085);
        segment(b, 32, "__TEXT", 0x100000000L, 0x4000, 0, 0x4000, 5);
        segment(b, 32 + 72, "__LINKEDIT", 0x100004000L, 0x4000, 0x4000, 0x4000, 1);
        return b.array();
    }

    private static void segment(ByteBuffer b, int at, String name, long vmAddress, long vmSize, long fileOffset, long fileSize, int protection) {
        b.putInt(at, 0x19).putInt(at + 4, 72);
        b.put(at + 8, name.getBytes(StandardCharsets.US_ASCII));
        b.putLong(at + 24, vmAddress).putLong(at + 32, vmSize).putLong(at + 40, fileOffset).putLong(at + 48, fileSize)
                .putInt(at + 56, protection).putInt(at + 60, protection);
    }

    /** A fat file of the arm64 and x86_64 slices, aligned to 2^14. */
    static byte[] fat(int fileType) {
        byte[] arm = macho(ARM64, fileType), intel = macho(X86_64, fileType);
        ByteBuffer b = ByteBuffer.allocate(0x4000 + arm.length + intel.length);
        b.putInt(0xCAFEBABE).putInt(2);
        b.putInt(ARM64).putInt(0).putInt(0x4000).putInt(arm.length).putInt(14);
        b.putInt(X86_64).putInt(3).putInt(0x4000 + arm.length).putInt(intel.length).putInt(14);
        b.put(0x4000, arm).put(0x4000 + arm.length, intel);
        return b.array();
    }

    /** Placeholder strings and the Property table rows that refer to them. */
    private static final String[][] PROPERTIES = {
            {"ProductName", "_I4J_NAME"}, {"Manufacturer", "_I4J_MANUFACTURER"},
            {"ProductCode", "{58FB0E6C-94EF-4AFB-A067-A6DA6B17E22F}"}, {"UpgradeCode", "{58FB0E6C-94EF-4AFB-A067-A6DA6B17E10F}"},
            {"I4J_COMPONENT", "{58FB0E6C-94EF-4AFB-A067-A6DA6B17E33F}"}, {"ProductVersion", "11.22.33.44"},
            {"ProductLanguage", "1033"}, {"I4J_INSTALLER", "_I4J_INSTALLER_NAME"}, {"I4J_LANGUAGES", "_I4J_LANGUAGES"},
            {"I4J_DLG_SUPPRESS", "_I4J_DLG_SUPPRESS"}, {"I4J_DARK_MODE", "_I4J_DARK_MODE"}, {"ALLUSERS", "_I4J_ALL_USERS"},
            {"MSIINSTALLPERUSER", "1"}};

    /** The MSI column types (valid, string, key, localizable flags and the width) of the Property and Binary tables. */
    private static final int KEY_STRING = 0x2D48, LOCALIZABLE_STRING = 0x0F00, BINARY = 0x0900;

    /**
     * An MSI database: the root storage with the MSI class id, the string pool, the _Tables and
     * _Columns tables declaring Property (its rows refer to the placeholder strings) and an empty
     * Binary table. Each table is stored column after column, strings as ids into the pool whose
     * entries count their references, integers as two bytes offset by 0x8000.
     */
    static void msi(Path file, String platform) throws Exception {
        List<String> strings = new ArrayList<>();
        List<Integer> refs = new ArrayList<>();
        ByteArrayOutputStream property = new ByteArrayOutputStream(), tables = new ByteArrayOutputStream(), columns = new ByteArrayOutputStream();
        for (int column = 0; column < 2; column++) {
            for (String[] row : PROPERTIES) {
                short16(property, string(strings, refs, row[column]));
            }
        }
        // _Tables: Name. _Columns: Table, Number, Name, Type.
        Object[][] columnRows = {{"Property", 1, "Property", KEY_STRING}, {"Property", 2, "Value", LOCALIZABLE_STRING},
                {"Binary", 1, "Name", KEY_STRING}, {"Binary", 2, "Data", BINARY}};
        for (String table : List.of("Property", "Binary")) {
            short16(tables, string(strings, refs, table));
        }
        for (int column = 0; column < 4; column++) {
            for (Object[] row : columnRows) {
                short16(columns, row[column] instanceof String s ? string(strings, refs, s) : 0x8000 + (Integer) row[column]);
            }
        }
        ByteArrayOutputStream pool = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        short16(pool, 1252);
        short16(pool, 0);
        for (int i = 0; i < strings.size(); i++) {
            byte[] bytes = strings.get(i).getBytes(StandardCharsets.ISO_8859_1);
            short16(pool, bytes.length);
            short16(pool, refs.get(i));
            data.write(bytes);
        }
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            fs.getRoot().setStorageClsid(new ClassID("{000C1084-0000-0000-C000-000000000046}"));
            fs.createDocument(new ByteArrayInputStream(pool.toByteArray()), "\u4840" + StreamNames.encode("_StringPool"));
            fs.createDocument(new ByteArrayInputStream(data.toByteArray()), "\u4840" + StreamNames.encode("_StringData"));
            fs.createDocument(new ByteArrayInputStream(tables.toByteArray()), "\u4840" + StreamNames.encode("_Tables"));
            fs.createDocument(new ByteArrayInputStream(columns.toByteArray()), "\u4840" + StreamNames.encode("_Columns"));
            fs.createDocument(new ByteArrayInputStream(property.toByteArray()), "\u4840" + StreamNames.encode("Property"));
            fs.createDocument(new ByteArrayInputStream(new byte[0]), "\u4840" + StreamNames.encode("Binary"));
            SummaryInformation summary = PropertySetFactory.newSummaryInformation();
            summary.getFirstSection().setCodepage(1252);
            summary.setTitle("Installation Database");
            summary.setTemplate(platform + ";1033");
            summary.setWordCount(2);
            summary.setPageCount(200);
            summary.write(fs.getRoot(), SummaryInformation.DEFAULT_STREAM_NAME);
            try (OutputStream out = Files.newOutputStream(file)) {
                fs.writeFilesystem(out);
            }
        }
    }

    /** The id (from 1) of the string in the pool, which counts one more reference to it. */
    private static int string(List<String> strings, List<Integer> refs, String string) {
        int index = strings.indexOf(string);
        if (index < 0) {
            strings.add(string);
            refs.add(0);
            index = strings.size() - 1;
        }
        refs.set(index, refs.get(index) + 1);
        return index + 1;
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }
}
