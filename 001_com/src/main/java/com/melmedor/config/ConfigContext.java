package com.melmedor.config;

/** The parent or root a config element belongs to; passed into every read and write. */
public interface ConfigContext {
}
