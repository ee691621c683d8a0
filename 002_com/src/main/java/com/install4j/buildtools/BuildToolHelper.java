/*
 * Static helpers that locate install4j executables and cache directories and tell a Mach-O binary
 * apart from a script on macOS. isMacosScript relies on isAnyMacho, which reads the first four
 * bytes of a file as a big-endian int and compares it with the fat and thin Mach-O magic numbers
 * in both byte orders. getInstall4jExecutableFile and getCachesDir choose paths per platform
 * through CommonPlatformUtil.
 */
package com.install4j.buildtools;

import com.install4j.buildtools.shadowed.ejt.util.CommonPlatformUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class BuildToolHelper {
    private static final int FAT_MAGIC = 0xcafebabe;
    private static final int FAT_CIGAM = 0xbebafeca;

    /**
     * The CIGAM constants are the byte-swapped forms of the MAGIC ones, so a header is recognised
     * in either byte order.
     */
    private static int MH_MAGIC = 0xfeedface;
    private static int MH_CIGAM = 0xcefaedfe;
    private static int MH_MAGIC_64 = 0xfeed_facf;
    private static int MH_CIGAM_64 = 0xcffa_edfe;

    /**
     * Any exception during the check yields false, so an unreadable file counts as not a script
     * and gets no "/bin/sh" prefix.
     */
    public static boolean isMacosScript(File executableFile) {
        try {
            return executableFile.isFile() && !isAnyMacho(executableFile.toPath());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAnyMacho(Path path) throws IOException {
        // Files of four bytes or fewer are rejected before reading, so even a file of exactly four
        // bytes is never treated as Mach-O.
        if (!Files.isRegularFile(path) || Files.size(path) <= 4L) {
            return false;
        }

        try (DataInputStream in = new DataInputStream(Files.newInputStream(path, StandardOpenOption.READ))) {
            final int magic = in.readInt();
            return isFatMagic(magic) || isThinMagic(magic);
        }
    }

    private static boolean isThinMagic(int magic) {
        return magic == MH_MAGIC ||  magic == MH_CIGAM || magic == MH_MAGIC_64 || magic == MH_CIGAM_64;
    }

    private static boolean isFatMagic(int magic) {
        return magic == FAT_MAGIC || magic == FAT_CIGAM;
    }

    public static File getInstall4jExecutableFile(File installDir, String executableName) {
        final File binDir = new File(installDir, "bin");
        // On Windows ".exe" is appended, so "install4jc" resolves to bin\install4jc.exe.
        final File file = new File(binDir, executableName + (CommonPlatformUtil.isWindows() ? ".exe" : ""));
        // The app-bundle fallback is returned without an existence check; getExecutableFile in
        // BaseTaskConfig performs that check.
        if (!file.exists() && CommonPlatformUtil.isMacOS()) {
            // fall back to the binary location inside a macOS app bundle
            return new File(installDir, "Contents/Resources/app/bin/" + executableName);
        }
        return file;
    }

    public static File getDefaultAutoProvisioningCacheDir() {
        return new File(getCachesDir(), "install4jDist");
    }

    public static File getCachesDir() {
        if (CommonPlatformUtil.isWindows()) {
            // On Windows any non-null LOCALAPPDATA is used, even an empty one, unlike the XDG
            // variable below.
            String localAppDataDir = System.getenv("LOCALAPPDATA");
            if (localAppDataDir != null) {
                return new File(localAppDataDir);
            }
            return new File(System.getProperty("user.home"), "AppData\\Local");
        } else if (CommonPlatformUtil.isMacOS()) {
            return new File(System.getProperty("user.home"), "Library/Caches");
        } else {
            // XDG_CACHE_HOME is used only when set and non-empty; otherwise "~/.cache" is used.
            String configDir = System.getenv("XDG_CACHE_HOME");
            if (configDir != null && !configDir.isEmpty()) {
                return new File(configDir);
            }
            return new File(System.getProperty("user.home"), ".cache");
        }
    }

}
