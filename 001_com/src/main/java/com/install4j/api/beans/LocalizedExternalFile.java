package com.install4j.api.beans;

public class LocalizedExternalFile {
}
