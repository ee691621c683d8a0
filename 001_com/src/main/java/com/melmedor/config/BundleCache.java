/*
 * Shows which languages have message files in the messages folder of the current launcher's
 * resource directory, and loads their bundles. A single instance is created on first use. Its
 * constructor lists the language files once into a list sorted by English name. Bundles are read
 * on first request per id and kept in a map, and lookups by id scan the list.
 */
package com.melmedor.config;

import com.melmedor.BaseLauncher;
import com.install4j.runtime.util.FileResourceBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The message bundles of the installer runtime, one file per language in the messages folder of
 * the resource directory (messages_<id>.utf8). Bundles are read once and kept.
 */
public class BundleCache {
    public static final String TAR_GZ_SUFFIX = ".tar.gz";
    private static final String PREFIX = "messages_";
    private static final String SUFFIX = ".utf8";
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static BundleCache instance;

    private final File messagesDir;
    private final List<LanguageInfo> languages = new ArrayList<>();
    private final Map<String, ResourceBundle> bundles = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls create a single cache. The resource directory is
     * read once, from the launcher current at that moment.
     */
    public static synchronized BundleCache getInstance() {
        if (instance == null) {
            BaseLauncher app = BaseLauncher.getCurrent();
            instance = new BundleCache(new File(app.getResourceDir(), "messages"));
        }
        return instance;
    }

    private BundleCache(File messagesDir) {
        this.messagesDir = messagesDir;
        // File.list returns null when the folder is missing or cannot be read, which leaves the
        // language list empty.
        String[] names = messagesDir.list((dir, name) -> name.startsWith(PREFIX) && name.endsWith(SUFFIX));
        if (names != null) {
            for (String name : names) {
                // The id is the middle of the file name: "messages_de_CH.utf8" gives "de_CH".
                languages.add(new LanguageInfo(name.substring(PREFIX.length(), name.length() - SUFFIX.length())));
            }
        }
        // Sorted by English display name, ignoring case, rather than by id.
        languages.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    public Vector<LanguageInfo> getLanguages() {
        // Both accessors return copies, so callers cannot change the cached list.
        return new Vector<>(languages);
    }

    public LanguageInfo[] getLanguageInfos() {
        return languages.toArray(new LanguageInfo[0]);
    }

    /** The language with this id, or null. */
    public LanguageInfo getLanguage(String id) {
        for (LanguageInfo language : languages) {
            // A null id matches nothing, because equals(null) is false.
            if (language.getId().equals(id)) return language;
        }
        return null;
    }

    public LanguageInfo getDefaultLanguage() {
        // Null when there is no "en" message file.
        return getLanguage(DEFAULT_LANGUAGE);
    }

    public LanguageInfo getLanguageInfo(String id) {
        return getLanguage(id);
    }

    /** The language for a locale tag such as "de_CH": exact id first, then the language part. */
    public LanguageInfo findLanguage(String tag) {
        String id = tag.replace('-', '_');
        LanguageInfo language = getLanguage(id);
        // For "de-CH", the exact id "de_CH" is tried first, then "de". Only the part before the
        // first underscore is kept, so "sr_Latn_RS" falls back to "sr". A tag without an
        // underscore that is not found gives null.
        return language != null || id.indexOf('_') < 0 ? language : getLanguage(id.substring(0, id.indexOf('_')));
    }

    public String getBundlePath(String id) {
        return new File(messagesDir, PREFIX + id + SUFFIX).getPath();
    }

    /**
     * Synchronized so that one bundle per id is read and stored. The cast holds because only
     * FileResourceBundles are put in the map.
     */
    public synchronized FileResourceBundle getBundle(String id) {
        FileResourceBundle bundle = (FileResourceBundle) bundles.get(id);
        if (bundle == null) {
            try {
                bundle = new FileResourceBundle(new File(getBundlePath(id)), null);
            } catch (IOException e) {
                // On a read failure nothing is cached, so the next call tries the file again.
                throw new IllegalStateException("Messages for language " + id + " cannot be read", e);
            }
            bundles.put(id, bundle);
        }
        return bundle;
    }

    public ResourceBundle getDefaultMessages() {
        // Reads the "en" bundle and throws like getBundle if it cannot be read.
        return getBundle(DEFAULT_LANGUAGE);
    }

    /** A language the installer runtime has messages for. */
    public static class LanguageInfo {
        private final String id;

        public LanguageInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * getValue and getCode both return the id.
         */
        public String getValue() {
            return id;
        }

        public String getCode() {
            return id;
        }

        private Locale getLocale() {
            // Locale.forLanguageTag expects hyphens, so "de_CH" becomes "de-CH".
            return Locale.forLanguageTag(id.replace('_', '-'));
        }

        /** The English name, for example "German (Switzerland)". */
        public String getName() {
            return getLocale().getDisplayName(Locale.ENGLISH);
        }

        /** The name in the language itself. */
        public String getDisplayName() {
            // Uses the locale as its own display language, for example "Deutsch (Schweiz)".
            return getLocale().getDisplayName(getLocale());
        }

        public String getStyledText() {
            // Puts the id in parentheses after the English name, inside a "{...:f:gray}" markup
            // group.
            return getName() + " {(" + id + "):f:gray}";
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
