package com.install4j.runtime.installer.helper.console;

public class ConsoleImpl implements com.install4j.api.screens.Console {
}
