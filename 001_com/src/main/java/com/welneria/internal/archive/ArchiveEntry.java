package com.welneria.internal.archive;

public interface ArchiveEntry {
}
