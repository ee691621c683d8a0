/*
 * Static helpers that turn a literal message into an i18n key stored in the project's custom
 * localization files. findOrCreateI18nKey first reuses a key whose custom-bundle value equals the
 * message. Failing that, it asks the user for a new key, prefilled by suggestI18nKey. It appends
 * key=message to the principal language's file first and then to each additional language's file.
 * updateReplaceAction uses the same lookup to show or hide a toolbar button and set its label. All
 * file access goes through LocalizationFiles, which reports errors to the user in dialogs.
 */
package com.install4j.gui.i18n;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ToolBarAction;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.install4j.Dialogs;
import com.install4j.config.variables.VariableScope;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.dialog.DecoratedTextField;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.JOptionPane;

public class I18nKeyUtils {
    /**
     * Checked before each token is appended, so a suggestion stops growing once it passes 100
     * characters but can exceed that by the last token added.
     */
    private static final int MAX_KEY_LENGTH = 100;

    private I18nKeyUtils() {
    }

    /**
     * Returns null when the message is null, no custom file is configured, the key dialog yields
     * null, or the principal file could not be updated; otherwise it returns the reused or newly
     * created key.
     */
    public static String findOrCreateI18nKey(@Nullable String message, LanguageSettings languageSettings) {
        if (message == null) {
            return null;
        }

        Language principalLanguage = languageSettings.getPrincipalLanguage();
        // getCustomBundleFile shows a dialog when no custom file is configured; returning early
        // avoids asking for a key that has nowhere to be stored.
        File customBundleFile = LocalizationFiles.getCustomBundleFile(principalLanguage);
        if (customBundleFile == null) {
            return null;
        }

        String key = findKeyByMessage(message, principalLanguage);
        if (key != null) {
            return key;
        }

        // The validator keeps the dialog open for blank keys and for keys the principal language's
        // resource bundle already contains, showing an error for each.
        String newKey = ((DecoratedTextField) new DecoratedTextField(BaseFrame.getActiveWindow())
                .setMessage("Choose an i18n key for the message:")
                .setDetail("The key will be added to all custom localization files.")
                .setTitleText("I18N key")
                .setText(suggestI18nKey(message))
                .setValidator((text, dialog) -> {
                    String trimmedText = text.trim();
                    if (trimmedText.isEmpty()) {
                        Dialogs.showInfoDialog(dialog, "The i18n key must not be empty", null, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (principalLanguage.getResourceBundle().containsKey(trimmedText)) {
                        Dialogs.showInfoDialog(dialog, "This i18n key already exists", null, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    return true;
                }))
                .showDialog();

        if (newKey == null) {
            return null;
        }

        // Only the principal file must succeed. The additional languages' results are ignored, so
        // a failure there does not cancel a key that is already in the principal file.
        if (!appendKeyToFile(newKey, message, principalLanguage)) {
            return null;
        }

        for (Language additionalLanguage: languageSettings.getAdditionalLanguages()) {
            appendKeyToFile(newKey, message, additionalLanguage);
        }

        return newKey;
    }

    @NotNull
    public static String resolveI18nValue(String newKey) {
        return VariableScope.I18N.formatReference(new VariableDefinition(newKey, ""));
    }

    /**
     * Linear scan of the language's custom bundle for the first key whose value equals the message
     * exactly. ResourceBundle key order is unspecified, so when several keys hold the same message
     * any one of them may be returned.
     */
    private static @Nullable String findKeyByMessage(@Nullable String message, Language language) {
        if (message == null) {
            return null;
        }

        ResourceBundle bundle = language.loadCustomBundle(null);
        if (bundle != null) {
            Enumeration<String> keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String resolved = bundle.getString(key);
                if (message.equals(resolved)) {
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * Passes check=false, so a language without a custom file is skipped silently instead of
     * showing a dialog for each one.
     */
    private static boolean appendKeyToFile(String key, @Nullable String message, Language language) {
        File customBundleFile = LocalizationFiles.locateCustomBundle(language, false);
        if (customBundleFile == null) {
            return false;
        }

        String content = LocalizationFiles.readFile(customBundleFile);
        if (content == null) {
            return false;
        }

        // The existing text is trimmed and CRLF is turned into LF, so the file is rewritten with
        // LF endings. For example, "a=1\r\nb=2\r\n" becomes "a=1\nb=2" and then gets "\nkey=msg"
        // appended; an empty file gets no leading newline.
        content = content.trim().replace("\r\n", "\n");
        content += (content.isEmpty() || content.endsWith("\n") ? "" : "\n") + key + "=" + escapePropertyValue(String.valueOf(message));
        LocalizationFiles.writeFile(customBundleFile, content);
        String written = LocalizationFiles.readFile(customBundleFile);
        // writeFile only reports errors in a dialog, so success is confirmed by reading the file
        // back and comparing it, normalized the same way, with what was written.
        return written != null && written.trim().replace("\r\n", "\n").equals(content.trim());
    }

    private static String escapePropertyValue(String value) {
        StringBuilder result = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\') {
                result.append("\\\\");
            } else if (c == '\n') {
                result.append("\\n");
            } else if (c == '\r') {
                result.append("\\r");
            } else if (c > 0xFF) {
                result.append(String.format("\\u%04x", (int) c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Messages containing "${" get an empty suggestion. Other messages are split on non-word
     * characters, and the non-empty tokens are lowercased and joined with dots. For example,
     * "Hello, World!" splits into "Hello", "" and "World" and yields "hello.world".
     */
    private static String suggestI18nKey(String message) {
        if (message.contains("${")) {
            return "";
        }

        String[] tokens = message.split("\\W");
        StringBuilder result = new StringBuilder();
        for (String token : tokens) {
            if (result.length() > MAX_KEY_LENGTH) {
                break;
            }
            if (!token.isEmpty()) {
                if (!result.isEmpty()) {
                    result.append(".");
                }
                result.append(token.toLowerCase());
            }
        }
        return result.toString();
    }

    public static void updateReplaceAction(ToolBarAction createI18nKeyAction, @Nullable String message, Language language) {
        // The button is hidden for null or empty messages and for messages that already are an
        // i18n reference.
        boolean actionVisible = message != null && !message.isEmpty() && !message.startsWith("${i18n:");
        createI18nKeyAction.setButtonVisible(actionVisible);
        if (actionVisible) {
            String key = findKeyByMessage(message, language);
            // "Name" is the Swing Action name key. The label says "Create I18N Key" when no
            // matching key exists, or names the existing reference that would replace the message.
            createI18nKeyAction.putValue("Name", buttonLabelFor(key));
        }
    }

    @NotNull
    private static String buttonLabelFor(String key) {
        return key == null ? "Create I18N Key" : "Replace with " + resolveI18nValue(key);
    }
}
