package com.install4j.runtime.beans.actions.files;

public abstract class AbstractModifyMultipleFilesAction extends com.install4j.runtime.beans.actions.files.AbstractModifyFileAction {
}
