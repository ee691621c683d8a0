package com.install4j.runtime.beans.actions.files;

public abstract class AbstractRecursiveFileAction extends com.install4j.runtime.beans.actions.files.AbstractFileAction {
}
