package com.install4j.runtime.installer;

public class Uninstaller {
}
