/*
 * Describes an archive entry by reusing FileSource with the element name "extractedArchive", and
 * shows it as "Archive " followed by its unresolved source, escaped for styled-label markup.
 */
package com.install4j.config.entries;

import com.welneria.internal.gui.StyledLabelUtil;
import com.melmedor.config.TransformableConfig;

public class ExtractedArchiveEntry extends FileSource {
    public static final String EXTRACTED_ARCHIVE = "extractedArchive";

    public ExtractedArchiveEntry(TransformableConfig parentNode) {
        super(parentNode, EXTRACTED_ARCHIVE);
    }

    @Override
    public String toString() {
        return "Archive " + StyledLabelUtil.escape(getSource(false));
    }
}
