package com.install4j.api.beaninfo;

public enum FileContentType {
    TEXT, HTML, OTHER
}
