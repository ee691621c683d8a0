package com.install4j.archive;

import java.io.IOException;

/**
 * Hooks that archive writers call for the entries added to them.
 */
public interface ArchiveEntryHooks {

    interface EntryProcessor {
        void process(IconFile entry, String sourcePrefix) throws IOException, InterruptedException;
    }
}
