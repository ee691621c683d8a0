package com.install4j.runtime.installer.platform.unix;

public class ServiceFile extends com.install4j.runtime.installer.platform.unix.UnixConfigFile {
}
