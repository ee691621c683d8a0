package com.install4j.codesign.apple;

import java.io.File;
import java.io.IOException;

/**
 * Supplies the file a bundle signature refers to, written when it is asked for.
 */
public interface FileProvider {
    File getFile() throws IOException;
}
