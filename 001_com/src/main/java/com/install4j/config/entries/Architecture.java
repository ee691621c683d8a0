/*
 * Enumerates the macOS target architectures a build can produce. Each constant pairs a persisted
 * XML value, a display label, a folder name, a binary-name suffix and HTML help text.
 * findByFolderName maps a folder name back to a constant, and getPlatformFolder builds a platform
 * folder name from the same field. The XMLEnum and Describable methods expose the persisted value,
 * the help text and the full constant list.
 */
package com.install4j.config.entries;

import com.welneria.internal.annotations.Html;
import com.welneria.internal.util.Describable;
import com.welneria.internal.util.XMLEnum;

import org.jetbrains.annotations.Nullable;

public enum Architecture implements XMLEnum, Describable {
    AARCH64("aarch64",
        "ARM binaries",
        "aarch64",
        ".arm64",
        "The generated binaries will only run on ARM64 processors (Apple M1)."
    ),
    AMD64("amd64",
            "Intel binaries",
            "amd64",
            ".x86_64",
            "The generated binaries will run natively on Intel processors, on ARM processors they will run under Rosetta translation."
    ),
    /**
     * The empty suffix means universal binaries get no architecture suffix, unlike the ".arm64"
     * and ".x86_64" of the two single-architecture constants.
     */
    UNIVERSAL("universal",
            "Universal binaries",
            "universal",
            "",
            "The generated binaries will run natively on ARM64 processors (Apple M1) as well as on AMD x64 processors."
    );
    private final String xmlValue;
    private final String displayName;
    private final String folderName;
    private final String binarySuffix;
    @Html
    private final String description;

    /**
     * MacosMediaCommon uses this as its initial architecture and as the default it compares
     * against when saving, so ARM64 is what an untouched configuration targets.
     */
    public static final Architecture DEFAULT = AARCH64;

    @Nullable
    public static Architecture findByFolderName(String folderName) {
        // Linear scan over the three constants, matching on exact string equality. An unknown or
        // null name, e.g. "x86", matches nothing and yields null, so callers must handle that.
        for (Architecture architecture : values()) {
            if (architecture.getFolderName().equals(folderName)) {
                return architecture;
            }
        }
        return null;
    }

    Architecture(String xmlValue, String displayName, String folderName, String binarySuffix, @Html String description) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
        this.folderName = folderName;
        this.binarySuffix = binarySuffix;
        this.description = description;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPlatformFolder() {
        // Prefixes the folder name, e.g. AARCH64 gives "macos-aarch64" and UNIVERSAL gives
        // "macos-universal".
        return "macos-" + folderName;
    }

    public String getBinarySuffix() {
        return binarySuffix;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public Architecture[] getEnumValues() {
        return values();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the display label, so rendering a constant with toString shows "ARM binaries"
        // rather than AARCH64.
        return displayName;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getEnumValues();
    }
}
