package com.install4j.runtime.filechooser;

public class FileChooser extends com.install4j.runtime.filechooser.AbstractFileSystemChooser<com.install4j.runtime.filechooser.FileChooser> {
}
