package com.install4j.runtime.filechooser;

public class FileChooserQuestion {
}
