package com.welneria.internal.model;

import com.welneria.internal.util.ConfigParent;

/**
 * An entry of an edited settings model, which knows the configuration that contains it.
 */
public interface ModelEntry {
    ConfigParent getParentConfig();
}
