package com.install4j.codesign.apple.macho;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * The architectures of a Mach-O file: one for a thin binary, those of all slices for a
     * universal (fat) binary; empty if the file is not Mach-O or a type is unknown.
     */
    public static List<CpuArchitecture> detect(File file) throws IOException {
        List<CpuArchitecture> result = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int magic;
            try {
                magic = in.readInt();
            } catch (EOFException e) {
                return result;
            }
            if (magic == 0xcafebabe || magic == 0xcafebabf) {
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    CpuArchitecture architecture = fromCode(in.readInt());
                    if (architecture != null) {
                        result.add(architecture);
                    }
                    in.skipNBytes(magic == 0xcafebabe ? 16 : 28);
                }
            } else if (magic == 0xfeedface || magic == 0xfeedfacf) {
                addKnown(result, in.readInt());
            } else if (magic == 0xcefaedfe || magic == 0xcffaedfe) {
                addKnown(result, Integer.reverseBytes(in.readInt()));
            }
        }
        return result;
    }

    private static void addKnown(List<CpuArchitecture> result, int code) {
        CpuArchitecture architecture = fromCode(code);
        if (architecture != null) {
            result.add(architecture);
        }
    }
}
