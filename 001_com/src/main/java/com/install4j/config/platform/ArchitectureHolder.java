package com.install4j.config.platform;

import com.welneria.internal.util.XMLEnum;
import com.melmedor.config.Architecture;

import org.jdom2.Element;

/**
 * A Windows media file built for one processor architecture.
 */
public interface ArchitectureHolder {
    String ARCHITECTURE = "architecture";

    Architecture getArchitecture();

    void setArchitecture(Architecture architecture);

    /**
     * True when the media type allows only one architecture, so it can't be chosen.
     */
    boolean isArchitectureFixed();

    /**
     * The "architecture" attribute; 64-bit x86 when it is missing or unknown.
     */
    default Architecture readArchitecture(Element element) {
        String value = element.getAttributeValue(ARCHITECTURE);
        Architecture architecture = value == null ? null : (Architecture) XMLEnum.fromXMLValue(Architecture.X86_64, value);
        return architecture == null ? Architecture.X86_64 : architecture;
    }
}
