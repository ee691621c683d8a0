package com.install4j.runtime.installer.platform.win32;

import java.util.Locale;

/**
 * Facts about the Windows machine the program runs on.
 */
public class Misc {
    /**
     * The machine type of the running VM, from its os.arch.
     */
    public static PE32Handler.Machine getMachine() {
        return switch (System.getProperty("os.arch", "").toLowerCase(Locale.ROOT)) {
            case "x86", "i386", "i486", "i586", "i686" -> PE32Handler.Machine.I386;
            case "amd64", "x86_64" -> PE32Handler.Machine.X64;
            case "aarch64", "arm64" -> PE32Handler.Machine.ARM64;
            default -> PE32Handler.Machine.UNKNOWN;
        };
    }
}
