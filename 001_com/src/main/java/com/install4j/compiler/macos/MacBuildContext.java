package com.install4j.compiler.macos;

public interface MacBuildContext {
}
