package com.install4j.compiler.jre;

import java.util.List;

/**
 * Folders of a macOS JDK that jlink leaves out of the linked JRE but that the JRE needs, given
 * relative to the JDK bundle: the JavaNativeFoundation framework. Downloaded JDKs keep them under
 * "i4j_additional_files".
 */
public class MacAdditionalDirectories {
    private static final List<String> NAMES = List.of(
            "Contents/Frameworks/JavaNativeFoundation.framework",
            "Contents/Home/lib/JavaNativeFoundation.framework");

    private MacAdditionalDirectories() {
    }

    public static List<String> getNames() {
        return NAMES;
    }
}
