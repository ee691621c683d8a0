/*
 * Selects how file and path separators in a variable value are rewritten: left alone, converted
 * for the platform the build runs on, or converted for the media file's target platform. Each
 * constant carries a display label, used by toString, and an XML value, used for persistence, and
 * implements convertValue itself. Both converting modes share convertSeparators, which maps Unix
 * and Windows separators alike to the chosen pair, applying the replacement only to the parts that
 * StringUtil.transformOutsideVariables hands to it.
 */
package com.install4j.config.variables;

import com.welneria.internal.html.HtmlFormatter;
import com.welneria.internal.html.HtmlText;
import com.welneria.internal.util.XMLEnum;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.runtime.util.StringUtil;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum SeparatorConversion implements XMLEnum {
    NONE("Leave as is", "none") {
        @Override
        public String convertValue(@NotNull String value, @Nullable MediaPlatformType mediaPlatformType) {
            return value;
        }

        @Override
        public Enum[] getXMLEnums() {
            return super.getAllValues();
        }
    }, BUILD_PLATFORM("Convert for build platform", "build") {
        @Override
        public String convertValue(@NotNull String value, @Nullable MediaPlatformType mediaPlatformType) {
            return convertSeparators(value, File.separatorChar, File.pathSeparatorChar);
        }

        @Override
        public Enum[] getXMLEnums() {
            return super.getAllValues();
        }
    }, TARGET_PLATFORM("Convert for target platform", "target") {
        @Override
        public String convertValue(@NotNull String value, @Nullable MediaPlatformType mediaPlatformType) {
            // With no platform there is nothing to target, so the value is returned unchanged.
            if (mediaPlatformType == null) {
                return value;
            } else {
                return convertSeparators(value, mediaPlatformType.getFileSeparatorChar(), mediaPlatformType.getPathSeparatorChar());
            }
        }

        @Override
        public Enum[] getXMLEnums() {
            return super.getAllValues();
        }
    };

    /**
     * Matches the NONE default that Variable starts with.
     */
    public final static SeparatorConversion DEFAULT = NONE;

    public final static String SEPARATORS_NAME = "Separators";

    /**
     * Built once at class initialization; TARGET_PLATFORM is concatenated through toString, so it
     * inserts the label "Convert for target platform".
     */
    @HtmlText
    public final static String HELP_TEXT = "File and path separators can optionally be converted for the <b>build platform</b> where the compiler is running, or, if the compiler variable is used in a media file-specific context, for the <b>target platform</b> of the media file. In this way you do not have to repeatedly use the compiler variables "
        + HtmlFormatter.formatList(
        List.of("sys.fileSeparator", "sys.pathlistSeparator", "sys.mediaFileSeparator", "sys.mediaPathlistSeparator"),
        HtmlFormatter.Conjunction.OR
    )
        + ".<p>You can use <b>either Unix-style</b> ('/' and ':') <b>or Windows-style</b> ('\\' and ';') file and path separators in the value, both styles are converted in the same way</p><p>If \""
        + TARGET_PLATFORM
        + "\" is selected and the variable is not used in a media file-specific context, no conversion will be performed.</p>";

    private final String label;

    private final String xmlValue;

    @NotNull
    public static String convertSeparators(@NotNull String value, char targetFileSeparator, char targetPathSeparator) {
        // Example with file separator '\\' and path separator ';': "lib/a.jar:lib\\b.jar" becomes
        // "lib\\a.jar;lib\\b.jar".
        return StringUtil.transformOutsideVariables(value, v -> v.replace('/', targetFileSeparator).replace('\\', targetFileSeparator)
            .replace(':', targetPathSeparator).replace(';', targetPathSeparator));
    }

    SeparatorConversion(String label, String xmlValue) {
        this.label = label;
        this.xmlValue = xmlValue;
    }

    /**
     * Every constant overrides this; the platform argument may be null, and only TARGET_PLATFORM
     * consults it.
     */
    public abstract String convertValue(@NotNull String value, @Nullable MediaPlatformType mediaPlatformType);

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    /**
     * Returns a new array from values() on every call.
     */
    public SeparatorConversion[] getAllValues() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Each constant also overrides this with the same result, so all three return every constant.
     */
    @Override
    public Enum[] getXMLEnums() {
        return getAllValues();
    }

}
