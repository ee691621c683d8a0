package com.install4j.config;

import org.jdom2.Element;

/**
 * Upgrade step 8 of old project files: media files of the old generic Unix type are renamed to
 * the Unix archive type below the media sets element.
 */
public class LegacyUpgrader {
    private static final String MEDIA_SETS_ELEMENT = "mediaSets";

    public void upgrade(Element rootElement) {
        Element mediaSets = rootElement.getChild(MEDIA_SETS_ELEMENT);
        if (mediaSets == null) {
            return;
        }
        for (Element mediaFile : mediaSets.getChildren()) {
            if (mediaFile.getName().equals("genericUnix")) {
                mediaFile.setName("unixArchive");
            }
        }
    }
}
