package com.install4j.runtime.launcher;

public class WinLauncher {
}
