package com.install4j.compiler.files;

public class ConfigPathResolver {
}
