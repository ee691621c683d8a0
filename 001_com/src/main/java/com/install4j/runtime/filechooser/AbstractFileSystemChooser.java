package com.install4j.runtime.filechooser;

public abstract class AbstractFileSystemChooser {
}
