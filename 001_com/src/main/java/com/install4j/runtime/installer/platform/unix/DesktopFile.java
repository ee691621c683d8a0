package com.install4j.runtime.installer.platform.unix;

public class DesktopFile extends com.install4j.runtime.installer.platform.unix.UnixConfigFile {
}
