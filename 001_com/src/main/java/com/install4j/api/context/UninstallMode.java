package com.install4j.api.context;

public class UninstallMode {
}
