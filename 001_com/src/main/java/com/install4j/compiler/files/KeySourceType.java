/*
 * Compresses one file into the .lzma format with the input length recorded, reading it in 64 KiB
 * chunks. Between chunks it checks whether the build was canceled and reports progress within the
 * given range.
 */
package com.install4j.compiler.files;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.install4j.compiler.MediaCompiler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Compresses the data file of a media file with LZMA (.lzma format, known size), the way the
 * installer runtime unpacks it.
 */
public class KeySourceType {

    /**
     * @param level LZMA preset 0 (fast) to 9 (small)
     */
    public static void compress(File in, File out, ProgressRange progress, BuildLogger logger, MediaCompiler compiler, int level) throws IOException {
        // At least 1, so the progress fraction never divides by zero; an empty input skips the
        // loop entirely.
        long total = Math.max(1, in.length());
        long done = 0;
        // The preset is clamped to 0..9, so 12 gives 9 and -1 gives 0.
        LZMA2Options options = new LZMA2Options(Math.max(0, Math.min(9, level)));
        try (InputStream input = new BufferedInputStream(new FileInputStream(in));
             OutputStream output = new LZMAOutputStream(new BufferedOutputStream(new FileOutputStream(out)), options, in.length())) {
            byte[] buffer = new byte[1 << 16];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Checked once per chunk, so cancellation takes effect within 64 KiB.
                if (compiler != null && compiler.isCanceled()) {
                    throw new InterruptedIOException("build canceled");
                }
                output.write(buffer, 0, count);
                done += count;
                if (logger != null && progress != null) {
                    // Reading 32768 of 65536 bytes passes 0.5 to scale.
                    logger.progress(null, progress.scale((float)done / total));
                }
            }
        }
    }
}
