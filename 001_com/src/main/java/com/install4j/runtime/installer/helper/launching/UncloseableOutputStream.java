package com.install4j.runtime.installer.helper.launching;

public class UncloseableOutputStream extends java.io.FilterOutputStream {
}
