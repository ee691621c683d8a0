/*
 * Enumerates three places installer data can go: inside the media file, in external data files, or
 * downloaded. Each constant carries a display label, an XML value, a legacy integer ID and
 * optional HTML help text, and the methods only hand these back.
 */
package com.install4j.config.platform;

import com.welneria.internal.annotations.Nullable;
import com.welneria.internal.util.HelpTextProvider;
import com.welneria.internal.util.LegacyXmlIntIdEnum;
import com.welneria.internal.util.XMLEnum;

public enum MediaLocation implements LegacyXmlIntIdEnum, XMLEnum, HelpTextProvider {
    INTERNAL("Included in media file", "internal", 1, null),
    EXTERNAL("Stored in external data files", "external", 2, "The generated data files have to be distributed together with the installer."),
    DOWNLOADABLE("Downloaded", "downloadable", 3, "Note that only installation components that have been <b>marked as downloadable</b> will be externalized during the compilation.");

    private final String name;
    /**
     * Legacy integer IDs are 1, 2 and 3 in declaration order, one per constant.
     */
    private final int intId;
    private final String xmlName;
    @Nullable
    private final String tooltip;

    /**
     * Arguments come as label, XML value, integer ID, then help text, which is not the order of
     * the fields.
     */
    MediaLocation(String name, String xmlName, int id, @Nullable String tooltip) {
        this.name = name;
        this.intId = id;
        this.xmlName = xmlName;
        this.tooltip = tooltip;
    }

    @Override
    public int getIntId() {
        return intId;
    }

    @Override
    public String getHelpText() {
        return tooltip;
    }

    @Override
    public String getXMLValue() {
        return xmlName;
    }

    public MediaLocation[] getConstants() {
        return values();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getConstants();
    }
}
