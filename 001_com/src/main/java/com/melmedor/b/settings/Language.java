/*
 * Describes one language by its id plus an optional custom localization file, and builds a
 * resource bundle for it. The base bundle for the id comes from BundleCache, and the custom file
 * is layered on top of it. The result is cached in bundle until a setter or read clears it, or
 * until the custom file's timestamp changes.
 */
package com.melmedor.b.settings;

import com.melmedor.config.BundleCache;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.PathUtils;
import com.install4j.runtime.util.DefaultPropertyResourceBundle;
import com.install4j.runtime.util.FileResourceBundle;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.ResourceBundle;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

public class Language extends RootedConfig {

    public static final String LANGUAGE_ELEMENT = "language";

    private static final String ID_ELEMENT = "id";
    private static final String CUSTOM_LOCALIZATION_FILE_ELEMENT = "customLocalizationFile";

    private static final String EMPTY_VALUE = "";

    private String id = "en";
    /**
     * Cache for getResourceBundle; set to null wherever the id or the custom file changes.
     */
    private ResourceBundle bundle;

    private String customLocalizationFile = EMPTY_VALUE;
    /**
     * Timestamp of the custom file at its last load, compared in isCustomFileModified.
     */
    private long lastModified;

    public Language(TransformableConfig root) {
        super(root);
    }

    public Language(TransformableConfig root, String id) {
        super(root);

        this.id = id;
    }

    public BundleCache.LanguageInfo getLanguageInfo() {
        BundleCache bundleCache = BundleCache.getInstance();

        BundleCache.LanguageInfo info = bundleCache.findLanguage(id);

        // Unknown ids fall back to the default language instead of returning null.
        if (info == null)
            info = bundleCache.getDefaultLanguage();

        return info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        fire(ID_ELEMENT, this.id, id);

        this.id = id;
        // Clearing the cache makes the next getResourceBundle rebuild for the new id.
        bundle = null;
    }

    public String getCustomLocalizationFile(boolean abs) {
        return resolvePath(customLocalizationFile, abs);
    }

    public void setCustomLocalizationFile(String customLocalizationFile) {
        fire(CUSTOM_LOCALIZATION_FILE_ELEMENT, this.customLocalizationFile, customLocalizationFile);

        this.customLocalizationFile = customLocalizationFile;
        this.bundle = null;
    }

    @Override
    public void write(Element element) {
        writeValue(element, ID_ELEMENT, id);
        // The empty string is passed as the default for the custom file value.
        writePathNonDefault(element, CUSTOM_LOCALIZATION_FILE_ELEMENT, customLocalizationFile, EMPTY_VALUE);
    }

    @Override
    public void read(Element element) {
        this.id = readValue(element, ID_ELEMENT, id);
        this.customLocalizationFile = readPath(element, CUSTOM_LOCALIZATION_FILE_ELEMENT, customLocalizationFile);
        // The cached bundle may belong to the old id or file, so it is dropped.
        this.bundle = null;
    }

    public ResourceBundle getResourceBundle() {
        // Example: the file is loaded with timestamp 1000; after it is saved again with timestamp
        // 2000 the values differ and the bundle is rebuilt.
        if (bundle == null || isCustomFileModified()) {
            // The custom file becomes the child bundle, so its keys override those of the id's
            // base bundle.
            final ResourceBundle base = loadCustomBundle(BundleCache.getInstance().getBundle(id));

             // String values are passed through the root's path resolver.
             bundle = new ResourceBundle() {
                 @Override
                 protected Object handleGetObject(@NotNull String key) {
                     // base.getObject searches base and its parent chain; a missing key throws
                     // MissingResourceException here.
                     Object object = base.getObject(key);
                     if (object instanceof String) {
                         return getRoot().getPathResolver().resolve((String)object);
                     }
                     return object;
                 }

                 @NotNull
                 @Override
                 public Enumeration<String> getKeys() {
                     return base.getKeys();
                 }
             };
        }

        return bundle;
    }

    private boolean isCustomFileModified() {
        String customLocation = getCustomLocalizationFile(true);
        // A blank location or a missing file never counts as modified, so the cached bundle is
        // kept.
        if (customLocation.trim().isEmpty())
            return false;

        File customFile = PathUtils.resolveFile(customLocation, getRoot());
        if (!customFile.exists())
            return false;

        return customFile.lastModified() != lastModified;
    }

    public ResourceBundle loadCustomBundle(ResourceBundle parent) {
        String customLocation = getCustomLocalizationFile(true);

        if (customLocation.trim().isEmpty())
            return parent;

        File customFile = PathUtils.resolveFile(customLocation, getRoot());
        if (!customFile.exists())
            return parent;

        // Recorded before parsing, so a file that fails to load is not tried again until its
        // timestamp changes.
        lastModified = customFile.lastModified();

        try {
            // Any location ending in "properties", in any letter case, takes the properties
            // reader; all other names take FileResourceBundle.
            if (customLocation.toLowerCase().endsWith("properties"))
                return DefaultPropertyResourceBundle.create(customFile, parent);
            else
                return new FileResourceBundle(customFile, parent);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a read error the base bundle is used without the custom layer.
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        // The cached bundle and the timestamp are left out, so equality depends on configuration
        // only.
        return id.equals(language.id) && customLocalizationFile.equals(language.customLocalizationFile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, customLocalizationFile);
    }
}
