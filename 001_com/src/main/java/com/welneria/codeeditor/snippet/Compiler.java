package com.welneria.codeeditor.snippet;

public interface Compiler {
}
