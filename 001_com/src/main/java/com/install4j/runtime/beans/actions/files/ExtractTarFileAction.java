package com.install4j.runtime.beans.actions.files;

public class ExtractTarFileAction extends com.install4j.runtime.beans.actions.files.AbstractExtractArchiveAction {
}
