package com.install4j.runtime.installer.platform.win32;

public class Common {
}
