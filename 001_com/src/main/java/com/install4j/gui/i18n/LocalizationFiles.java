/*
 * Locates, reads and writes a language's custom localization file. Problems are reported to the
 * user in dialogs instead of being thrown, and callers get null or, for writes, nothing, and stop.
 * getCustomBundleFile is the checking form of locateCustomBundle and tells the user to configure a
 * file first. The dialog type arguments 1 and 0 match Swing's JOptionPane information and error
 * message types, the same parameter to which I18nKeyUtils passes JOptionPane.ERROR_MESSAGE.
 */
package com.install4j.gui.i18n;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.b.settings.Language;
import com.melmedor.launcher.PathUtils;
import com.install4j.Dialogs;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class LocalizationFiles {
    private LocalizationFiles() {
    }

    public static @Nullable File getCustomBundleFile(Language language) {
        return locateCustomBundle(language, true);
    }

    public static @Nullable File locateCustomBundle(Language language, boolean check) {
        // The configured name is trimmed, so a name made only of spaces counts as not configured.
        String fileName = language.getCustomLocalizationFile(true).trim();
        if (fileName.isEmpty()) {
            // With check false the lookup is silent; I18nKeyUtils uses this for additional
            // languages that may lack a file.
            if (check) {
                Dialogs.showInfoDialog(BaseFrame.getActiveWindow(), "Missing custom localization file",
                        "Please set up a custom localization file under General Settings->Languages first.", 1);
            }
            return null;
        }
        return PathUtils.resolveFile(fileName, language);
    }

    /**
     * On an I/O error, shows the error. It then returns "" for a file that does not exist yet, so
     * it can be started, and null for an existing file that cannot be read, so callers do not
     * write over it.
     */
    public static @Nullable String readFile(File customBundleFile) {
        try {
            return ExcludeMatcher.readText(customBundleFile);
        } catch (IOException e) {
            Dialogs.showInfoDialog(BaseFrame.getActiveWindow(), "Error reading custom localization file",
                    "The file " + customBundleFile.getPath() + " could not be read.\nReason: " + e.getMessage(), 0);
            return customBundleFile.exists() ? null : "";
        }
    }

    /**
     * Errors are only shown to the user, so callers that must know whether the write worked
     * re-read the file, as appendKeyToFile does.
     */
    public static void writeFile(File customBundleFile, String content) {
        try {
            ExcludeMatcher.writeText(customBundleFile, content);
        } catch (IOException e) {
            Dialogs.showInfoDialog(BaseFrame.getActiveWindow(), "Error writing custom localization file",
                    "The file " + customBundleFile.getPath() + " could not be written.\nReason: " + e.getMessage(), 0);
        }
    }
}
