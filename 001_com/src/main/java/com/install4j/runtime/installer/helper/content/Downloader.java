package com.install4j.runtime.installer.helper.content;

public class Downloader implements java.io.Closeable {
}
