package com.install4j.compiler;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The outcome of building one media file: calling it finishes the work that may be deferred
 * (compression) and returns the media file.
 */
public interface BuildResult extends Callable<File> {

    static BuildResult of(File file) {
        return () -> file;
    }
}
