package com.install4j.runtime.installer.platform.unix;

public abstract class UnixConfigFile {
}
