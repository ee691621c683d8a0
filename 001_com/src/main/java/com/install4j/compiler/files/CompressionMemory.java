package com.install4j.compiler.files;

import com.install4j.compiler.MediaCompiler;

import org.tukaani.xz.LZMA2Options;

/**
 * Memory that compressing one media file takes: the LZMA encoder needs about 12 times its
 * dictionary, so callers multiply the dictionary size returned here.
 */
public class CompressionMemory {

    /**
     * The LZMA dictionary size in bytes the media files of this build are compressed with.
     */
    public static int estimate(MediaCompiler compiler) {
        return new LZMA2Options().getDictSize();
    }
}
