package com.install4j.compiler;

public interface CompilerContext {
}
