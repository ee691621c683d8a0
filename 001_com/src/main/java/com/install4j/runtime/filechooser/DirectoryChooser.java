package com.install4j.runtime.filechooser;

public class DirectoryChooser extends com.install4j.runtime.filechooser.AbstractFileSystemChooser<com.install4j.runtime.filechooser.DirectoryChooser> {
}
