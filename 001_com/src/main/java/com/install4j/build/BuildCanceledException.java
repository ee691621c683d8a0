package com.install4j.build;

/**
 * The user canceled the build.
 */
public class BuildCanceledException extends RuntimeException {
    public BuildCanceledException() {
        super("Build canceled");
    }
}
