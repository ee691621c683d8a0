package com.welneria.internal.util;

/**
 * A configuration that contains other configurations.
 */
public interface ConfigParent {
}
