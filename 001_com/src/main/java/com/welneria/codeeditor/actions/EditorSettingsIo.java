package com.welneria.codeeditor.actions;

public class EditorSettingsIo {
}
