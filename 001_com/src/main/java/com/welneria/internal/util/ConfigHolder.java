package com.welneria.internal.util;

public interface ConfigHolder {
}
