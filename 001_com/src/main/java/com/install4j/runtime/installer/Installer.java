package com.install4j.runtime.installer;

public class Installer {
}
