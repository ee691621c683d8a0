package com.install4j.runtime.installer.helper;

public class Logger {
}
