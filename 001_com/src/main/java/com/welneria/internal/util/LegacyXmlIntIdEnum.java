package com.welneria.internal.util;

/**
 * An enum that older files stored as a number instead of its XML value.
 */
public interface LegacyXmlIntIdEnum {
    int getIntId();
}
