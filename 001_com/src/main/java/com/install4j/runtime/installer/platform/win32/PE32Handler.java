package com.install4j.runtime.installer.platform.win32;

public class PE32Handler {
}
