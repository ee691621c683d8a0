package com.install4j.compiler.platform;

public abstract class PlatformConfigurer {
}
