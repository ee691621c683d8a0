package com.welneria.internal.archive;

/**
 * A jar file or class directory of an archive; iterating gives its class files.
 */
public interface ArchiveEntry extends Iterable<ArchiveElement> {
}
