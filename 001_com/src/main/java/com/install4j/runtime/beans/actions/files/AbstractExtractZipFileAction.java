package com.install4j.runtime.beans.actions.files;

public abstract class AbstractExtractZipFileAction extends com.install4j.runtime.beans.actions.files.AbstractExtractArchiveAction {
}
