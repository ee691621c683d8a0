package com.melmedor.config.settings;

import com.melmedor.b.settings.ErrorHandlingConfig;

/** A class path or module path entry that names a location: an archive or a directory. */
public interface ClassPathItem extends ErrorHandlingConfig {
    String getPath(boolean resolve);
}
