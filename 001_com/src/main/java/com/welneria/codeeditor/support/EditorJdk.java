package com.welneria.codeeditor.support;

public interface EditorJdk {
}
