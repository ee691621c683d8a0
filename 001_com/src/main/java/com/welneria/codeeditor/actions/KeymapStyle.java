package com.welneria.codeeditor.actions;

public enum KeymapStyle {
}
