package com.welneria.codeeditor.support;

public abstract class CodeEditorKeymap {
}
