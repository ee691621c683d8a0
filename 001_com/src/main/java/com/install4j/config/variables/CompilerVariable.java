/*
 * Holds one base value plus, for each media platform, a value and an override flag, kept in two
 * EnumMaps. getValueForPlatform uses the platform value only while that platform's override flag
 * is set, and falls back to the base value otherwise; getValueForMedia first finds the media set's
 * platform by id. writeElement and readElement round-trip the per-platform entries as
 * platformValue child elements after the data written by the superclass.
 */
package com.install4j.config.variables;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.runtime.installer.MediaPlatformType;

import java.util.EnumMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * A compiler variable of the project, or one defined on the command line. Its value replaces
 * ${compiler:name} references when media files are built. The value can be overridden for each
 * platform of the media files.
 */
public class CompilerVariable extends Variable {
    private static final String PLATFORM_VALUE_ELEMENT = "platformValue";
    private static final String PLATFORM_KEY = "platform";
    private static final String OVERRIDE_KEY = "override";

    /**
     * A missing key reads as false; flags and values are kept apart so a platform value survives
     * while its override is switched off.
     */
    private final Map<MediaPlatformType, Boolean> platformOverrides = new EnumMap<>(MediaPlatformType.class);
    private final Map<MediaPlatformType, String> platformValues = new EnumMap<>(MediaPlatformType.class);

    public CompilerVariable(TransformableConfig parentNode) {
        super(parentNode);
    }

    public String getValue(boolean resolve) {
        return resolvePath(getValue(), resolve);
    }

    public boolean isPlatformOverride(MediaPlatformType type) {
        return platformOverrides.getOrDefault(type, false);
    }

    public void setPlatformOverride(MediaPlatformType type, boolean override) {
        // The event name is "override." followed by the platform's XML value, and the old value is
        // read before the put so listeners get the previous state.
        notifyChanged(OVERRIDE_KEY + "." + type.getXMLValue(), isPlatformOverride(type), override);
        platformOverrides.put(type, override);
    }

    public String getPlatformValue(MediaPlatformType type) {
        // A platform without an entry reads as "", never null, which writeElement relies on when
        // it calls isEmpty.
        return platformValues.getOrDefault(type, "");
    }

    public void setPlatformValue(MediaPlatformType type, String value) {
        notifyChanged(PLATFORM_VALUE_ELEMENT + "." + type.getXMLValue(), getPlatformValue(type), value);
        platformValues.put(type, value);
    }

    public String getValueForPlatform(MediaPlatformType type) {
        // Base "a" with platform value "b": override off gives "a", override on gives "b". A null
        // type always gives the base value.
        return type != null && isPlatformOverride(type) ? getPlatformValue(type) : getValue();
    }

    public String getValueForMedia(String mediaId) {
        // An id that matches no media set gives a null platform and therefore the base value.
        MediaInstallerConfig media = getProjectConfig().getMediaSetsConfig().findItemById(mediaId);
        return getValueForPlatform(media == null ? null : media.getPlatformType());
    }

    public String defaultFor(MediaPlatformType type) {
        return getValueForPlatform(type);
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        for (MediaPlatformType type : MediaPlatformType.values()) {
            // Platforms with override off and no value are skipped; an override with an empty
            // value is still written so it survives a reload.
            if (isPlatformOverride(type) || !getPlatformValue(type).isEmpty()) {
                Element platformElement = new Element(PLATFORM_VALUE_ELEMENT);
                platformElement.setAttribute(PLATFORM_KEY, type.getXMLValue());
                writeBoolean(platformElement, OVERRIDE_KEY, isPlatformOverride(type), false);
                platformElement.setText(getPlatformValue(type));
                element.addContent(platformElement);
            }
        }
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // Clearing first means platforms absent from the element lose any values left from an
        // earlier read.
        platformOverrides.clear();
        platformValues.clear();
        for (Element platformElement : element.getChildren(PLATFORM_VALUE_ELEMENT)) {
            for (MediaPlatformType type : MediaPlatformType.values()) {
                // Elements naming no known platform are ignored; if two name the same platform,
                // the later one wins because put overwrites.
                if (type.getXMLValue().equals(platformElement.getAttributeValue(PLATFORM_KEY))) {
                    platformOverrides.put(type, readBoolean(platformElement, OVERRIDE_KEY, false));
                    platformValues.put(type, platformElement.getText());
                }
            }
        }
    }
}
