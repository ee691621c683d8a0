package com.install4j.codesign.apple.blob;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A blob of an Apple code signature (code directory, requirements, entitlements, CMS signature,
 * or the super blob holding them): it knows its size before it is written. Implementations
 * override write or writeTo.
 */
public interface SigningMode {

    /**
     * The code directory versions; each adds header fields.
     */
    enum CodeDirectoryVersion {
        SCATTER(0x20100), TEAM_ID(0x20200), CODE_LIMIT_64(0x20300), EXEC_SEGMENT(0x20400), RUNTIME_AND_PRE_ENCRYPTED(0x20500);

        public final int versionCode;

        CodeDirectoryVersion(int versionCode) {
            this.versionCode = versionCode;
        }

        /**
         * Null or an unknown name gives null, which means the default version.
         */
        public static CodeDirectoryVersion fromName(String name) {
            for (CodeDirectoryVersion version : values()) {
                if (version.name().equalsIgnoreCase(name)) {
                    return version;
                }
            }
            return null;
        }

        /**
         * Signatures from the exec segment version on (the default) carry the entitlements in DER
         * form as well.
         */
        public static boolean requiresDerEntitlements(CodeDirectoryVersion version) {
            return version == null || version.versionCode >= EXEC_SEGMENT.versionCode;
        }
    }

    int size();

    default void writeTo(DataOutput dataOutput) throws IOException {
        write(dataOutput);
    }

    default void write(DataOutput dataOutput) throws IOException {
        writeTo(dataOutput);
    }
}
