package com.install4j.compiler;

import java.io.File;
import java.util.Properties;

/**
 * A data file of the installation content that a media file keeps outside itself: the component
 * indices it holds (e.g. "1.2"), the file, its annotations (external files only, else null) and
 * the data file name of the media file it belongs to.
 */
public record ContentFileResult(String componentSuffix, File file, Properties annotations, String dataFileName) {
}
