package com.welneria.codeeditor.actions;

public interface EditorSettings {
}
