package com.install4j.codesign.apple.macho;

/**
 * Mach-O CPU types (cputype field of the Mach-O and fat headers).
 */
public enum CpuArchitecture {
    X86(7), X86_64(0x01000007), ARM(12), ARM64(0x0100000C), POWERPC(18), POWERPC64(0x01000012);

    private final int code;

    CpuArchitecture(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for an unknown CPU type.
     */
    public static CpuArchitecture fromCode(int code) {
        for (CpuArchitecture architecture : values()) {
            if (architecture.code == code) {
                return architecture;
            }
        }
        return null;
    }
}
