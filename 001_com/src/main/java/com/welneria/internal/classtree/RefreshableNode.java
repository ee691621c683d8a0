package com.welneria.internal.classtree;

import java.io.File;

/**
 * A tree node that stands for a file on disk.
 */
public interface RefreshableNode {
    File getSourceFile();
}
