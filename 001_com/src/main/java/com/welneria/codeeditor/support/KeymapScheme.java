package com.welneria.codeeditor.support;

public enum KeymapScheme {
}
