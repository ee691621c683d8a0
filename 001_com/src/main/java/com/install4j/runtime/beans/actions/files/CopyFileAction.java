package com.install4j.runtime.beans.actions.files;

public class CopyFileAction extends com.install4j.runtime.beans.actions.files.AbstractRecursiveFileAction {
}
