/*
 * Names the PAX extended-header keys used by GNU tar's sparse-file formats, gathered as string
 * constants for use within this package.
 */
package com.install4j.buildtools.shadowed.apache.archivers.tar;

final class TarGnuSparseKeys {
    static final String MAP = "GNU.sparse.map";
    static final String NUMBYTES = "GNU.sparse.numbytes";
    static final String OFFSET = "GNU.sparse.offset";
    static final String SIZE = "GNU.sparse.size";
    static final String NAME = "GNU.sparse.name";
    static final String REALSIZE = "GNU.sparse.realsize";
}
