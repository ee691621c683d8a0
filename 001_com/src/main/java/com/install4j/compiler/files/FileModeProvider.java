package com.install4j.compiler.files;

/**
 * The Unix mode an entry of the tree of a media file gets in an archive, and whether the entry
 * goes into the archive at all.
 */
public interface FileModeProvider {

    int getMode(BundleEntry entry);

    default boolean accepts(BundleEntry entry) {
        return true;
    }
}
