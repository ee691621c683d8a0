/*
 * Lists the three formats a macOS media file can be packaged as. Each has a display label, an
 * output file extension and HTML help text. The persisted XML value is derived from the constant
 * name, not stored. MacOsArchive checks the chosen type to decide whether the media is supported
 * for notarization and whether it is an App Store submission.
 */
package com.install4j.config.entries;

import com.welneria.internal.annotations.Html;
import com.welneria.internal.util.Describable;
import com.welneria.internal.util.XMLEnum;

public enum ArchiveType implements XMLEnum, Describable {
    DMG("DMG archive", "dmg",
            "DMG is the most common format used to deploy applications on macOS. When double-clicked in the Finder, " +
                    "the DMG will be mounted and a new Finder window will be opened."),
    TGZ(".tgz archive", "tgz",
            "When double-clicked in the Finder, a .tgz file is extracted in-place. This may be " +
                    "preferable to DMG for non-GUI applications and folder archives."),
    /**
     * The extension here is "pkg" but the XML value is "appstore", so extension and persisted
     * value must not be treated as interchangeable.
     */
    APPSTORE(".pkg for App Store submission", "pkg",
            "A .pkg file suitable for App Store submission will be generated. " +
                    "The PKCS #12 file for code signing must contain certificates of the types \"Apple Distribution\" as well as " +
                    "\"3rd Party Mac Developer Installer\" together with their private key. A \"Developer ID Application\" certificate " +
                    "for standalone distribution for other media files can also be contained and will not be used for this media file." +
                    "<p>" +
                    "If selected, sandboxing will be activated for the application bundle and all contained executables. Make sure to configure " +
                    "entitlements as required, set a custom bundle identifier and the application category on the \"Executable info->macOS options\" step " +
                    "of the launcher wizard. In addition, you need an icon with formats 16x16, 32x32, 128x128, 256x256, 512x512 and their @2x variants to pass the App Store validation." +
                    "</p>" +
                    "<p>" +
                    "You can upload the generated .pkg file to Apple with the " +
                    "<a href='https://apps.apple.com/us/app/transporter/id1450874784'>transporter</a> app on a Mac." +
                    "</p>"
    );

    @Html
    private final String description;
    private final String displayName;
    private final String extension;

    ArchiveType(String displayName, String extension, @Html String description) {
        this.displayName = displayName;
        this.extension = extension;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getXMLValue() {
        // Derived from the constant name: DMG gives "dmg", TGZ gives "tgz" and APPSTORE gives
        // "appstore". Renaming a constant therefore changes what is written to, and expected in,
        // project XML.
        return name().toLowerCase();
    }

    public ArchiveType[] getEnumValues() {
        return values();
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        // Display label such as ".tgz archive", used wherever the constant is shown as text.
        return displayName;
    }

    @Override
    public Enum[] getXMLEnums() {
        // Same array as getEnumValues: all three constants in declaration order.
        return getEnumValues();
    }
}
