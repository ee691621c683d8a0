/*
 * computeDigests delegates to Checksums.compute, and formatDigest turns digest bytes into
 * lower-case hex, two characters per byte.
 */
package com.welneria.internal.io;

import java.io.File;
import java.io.IOException;
import java.util.HexFormat;

public class DigestUtil {
    public static Checksums.FileData computeDigests(File file, boolean md5, boolean sha256) throws IOException {
        return Checksums.compute(file, md5, sha256);
    }

    /**
     * Lower-case hex.
     */
    public static String formatDigest(byte[] digest) {
        return HexFormat.of().formatHex(digest);
    }
}
