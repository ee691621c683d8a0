package com.install4j.runtime.util;

public class FileResourceBundle extends java.util.ResourceBundle {
}
