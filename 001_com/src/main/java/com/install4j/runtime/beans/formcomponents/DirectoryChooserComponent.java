package com.install4j.runtime.beans.formcomponents;

public class DirectoryChooserComponent extends com.install4j.runtime.beans.formcomponents.AbstractFileChooserComponent {
}
