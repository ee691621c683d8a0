package com.install4j.build;

/**
 * Code signing during a build.
 */
public interface CodeSigning {

    /**
     * What signs the files of a build (the media compiler).
     */
    interface Context {
    }
}
