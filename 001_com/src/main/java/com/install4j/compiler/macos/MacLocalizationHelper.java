package com.install4j.compiler.macos;

import com.welneria.internal.io.UnixPrintWriter;
import com.melmedor.b.settings.Language;
import com.melmedor.config.BundleCache;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.runtime.installer.platform.macos.PlistHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

/**
 * The localized resources of a macOS bundle for one language: a "<language id>.lproj" folder with
 * Localizable.strings, the messages the native launcher shows, taken from the message bundle of
 * the language. Keys the bundle doesn't have are left out.
 */
class MacLocalizationHelper {
    private static final String LOCALIZABLE_STRINGS = "Localizable.strings";

    /**
     * What every launcher shows while it looks for and starts a Java runtime.
     */
    private static final String[] LAUNCHER_KEYS = {
            "LocateJre3", "MinimumVersion", "MaximumVersion", "JvmStartError", "ButtonLocate", "ButtonCancel"
    };

    /**
     * What the installer launcher shows in addition, while it prepares the installer.
     */
    private static final String[] INSTALLER_KEYS = {
            "PrepareInstaller", "InitConnection", "WizardCaption", "LastRunFailed", "FileCorrupted",
            "DiskSpaceWarningTitle", "UseInstallerWithJDK"
    };

    private MacLocalizationHelper() {
    }

    /**
     * Adds the .lproj folder of the language below dir and returns it.
     *
     * @param installer      whether the messages of the installer launcher are added too
     * @param customMessages whether the messages come from the language with its custom
     *                       localization file rather than from the bundled messages alone
     */
    static BundleEntry addLanguage(Language language, BundleEntry dir, boolean installer, boolean customMessages, File tempDir) throws IOException {
        ResourceBundle messages = customMessages ? language.getResourceBundle() : BundleCache.getInstance().getBundle(language.getId());

        File stringsFile = File.createTempFile("mac_" + language.getId(), ".strings", tempDir);
        try (PrintWriter printWriter = new UnixPrintWriter(new OutputStreamWriter(new FileOutputStream(stringsFile), StandardCharsets.UTF_8))) {
            printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            printWriter.println("<!DOCTYPE plist SYSTEM \"file://localhost/System/Library/DTDs/PropertyList.dtd\">");
            printWriter.println("<plist version=\"0.9\">");
            printWriter.println("<dict>");
            writeMessages(printWriter, messages, LAUNCHER_KEYS);
            if (installer) {
                writeMessages(printWriter, messages, INSTALLER_KEYS);
            }
            printWriter.println("</dict>");
            printWriter.println("</plist>");
        }

        BundleEntry languageDir = dir.getChild(language.getId() + ".lproj");
        languageDir.addFile(LOCALIZABLE_STRINGS, stringsFile);
        return languageDir;
    }

    private static void writeMessages(PrintWriter printWriter, ResourceBundle messages, String[] keys) {
        for (String key : keys) {
            if (messages != null && messages.containsKey(key)) {
                printWriter.println("<key>" + key + "</key>");
                printWriter.println("<string>" + PlistHelper.quoteCharacters(messages.getString(key)) + "</string>");
            }
        }
    }
}
