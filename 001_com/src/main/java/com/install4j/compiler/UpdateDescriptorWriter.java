/*
 * Writes an update descriptor to an XML file: a root element carries the base URL, and each entry
 * becomes a child element with its version, file, checksum and runtime attributes, its custom
 * properties and one comment element per configured language. The entry subclass gathers its data
 * at construction from two update configurations, a base one and a platform one. The base one wins
 * for minimum and maximum versions, comment files and custom properties alike. Comment texts are
 * read from files when the entry is built, so writing needs only the collected maps and the
 * project's language settings.
 */
package com.install4j.compiler;

import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.util.XmlUtil;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.melmedor.core.NameCheckException;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.config.ProjectConfig;
import com.install4j.config.settings.CommentFile;
import com.install4j.config.settings.AutoUpdateConfig;
import com.install4j.config.settings.AdditionalAttribute;
import com.install4j.runtime.installer.config.update.UpdateDescriptorEntryImpl;
import com.install4j.runtime.installer.config.update.UpdateDescriptorImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

public class UpdateDescriptorWriter {

    /**
     * Every entry in the descriptor is cast to CompilerUpdateEntry, so other entry types fail with
     * a ClassCastException. The stream is closed in the finally block even when building or output
     * throws.
     */
    public static void writeDescriptor(UpdateDescriptorImpl updateDescriptor, File file, ProjectConfig config) throws IOException, NameCheckException {
        FileOutputStream fis = new FileOutputStream(file);
        try {
        Element rootElement = new Element("updateDescriptor");
        XmlUtil.setAttribute(rootElement, "baseUrl", updateDescriptor.getBaseUrl());
        for (UpdateDescriptorEntry rawEntry : updateDescriptor.getEntries()) {
            rootElement.addContent(createEntryElement((CompilerUpdateEntry) rawEntry, config));
        }
        Document document = new Document(rootElement);
        // Pretty format with TRIM_FULL_WHITE drops text that is only whitespace, while other text,
        // such as a multi-line comment, keeps its own spacing and line breaks.
        Format format = Format.getPrettyFormat();
        format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        new XMLOutputter(format).output(document, fis);
        } finally {
            fis.close();
        }
    }

    /**
     * Sets the standard attributes in a fixed order, then the custom properties, then the comment
     * elements. The checksum attributes are written only when present.
     */
    private static Element createEntryElement(CompilerUpdateEntry entry, ProjectConfig config) {
        Element elem = new Element("entry");

        XmlUtil.setAttribute(elem, "targetMediaFileId", entry.getTargetMediaFileId());
        XmlUtil.setAttribute(elem, "updatableVersionMin", entry.getUpdatableVersionMin());
        XmlUtil.setAttribute(elem, "updatableVersionMax", entry.getUpdatableVersionMax());
        XmlUtil.setAttribute(elem, "fileName", entry.getFileName());
        XmlUtil.setAttribute(elem, "newVersion", entry.getNewVersion());
        XmlUtil.setAttribute(elem, "newMediaFileId", entry.getNewMediaFileId());
        XmlUtil.setAttribute(elem, "fileSize", entry.getFileSize());
        if (entry.getMd5Sum() != null) {
            XmlUtil.setAttribute(elem, "md5Sum", entry.getMd5Sum());
        }
        if (entry.getSha256Sum() != null) {
            XmlUtil.setAttribute(elem, "sha256Sum", entry.getSha256Sum());
        }
        XmlUtil.setAttribute(elem, "bundledJre", entry.getBundledJre());
        XmlUtil.setAttribute(elem, "jreMinVersion", entry.getJreMinVersion());
        XmlUtil.setAttribute(elem, "jreMaxVersion", entry.getJreMaxVersion());
        XmlUtil.setAttribute(elem, "archive", entry.isArchive());
        XmlUtil.setAttribute(elem, "singleBundle", entry.isSingleBundle());

        // Custom properties become extra attributes named by their keys, in the map's insertion
        // order. Where base and platform share a key, the base value is the one held.
        for (Map.Entry<String,String> customProperty : entry.customProperties.entrySet()) {
            XmlUtil.setAttribute(elem, customProperty.getKey(), customProperty.getValue());
        }

        // The principal language always gets a comment element, even an empty one. Each additional
        // language gets one too unless its id equals the principal's, so with principal en and
        // additional [en, de] the output holds en then de, with no second en.
        LanguageSettings languageTemplate = config.getGeneralSettings().getLanguageSettings();
        final Language nativeTemplate = languageTemplate.getPrincipalLanguage();
        addComment(entry, elem, nativeTemplate);
        for (Language lt : languageTemplate.getAdditionalLanguages()) {
            if (!nativeTemplate.getId().equals(lt.getId())) {
                addComment(entry, elem, lt);
            }
        }

        return elem;
    }

    /**
     * Tags the element with the language id. When no text was collected for that id, the element
     * is still added, just empty.
     */
    private static void addComment(CompilerUpdateEntry entry, Element rootElement, Language lt) {
        Element commentElem = new Element("comment");
        commentElem.setAttribute("language", lt.getId());
        String updateComment = entry.comments.get(lt.getId());
        if (updateComment != null) {
            commentElem.addContent(updateComment);
        }
        rootElement.addContent(commentElem);
    }

    /**
     * Entry that also carries per-language comment texts and custom attributes, both collected
     * once in the constructor from the base and platform configurations.
     */
    public static class CompilerUpdateEntry extends UpdateDescriptorEntryImpl implements Cloneable {
        private Map<String, String> comments;
        private Map<String, String> customProperties;

        public CompilerUpdateEntry(String targetMediaFileId, String jreMaxVersion, String comment, long fileSize, String fileName, String newVersion, String newMediaFileId, String bundledJre, String jreMinVersion, boolean archive, boolean singleBundle, AutoUpdateConfig updateEntryBase, AutoUpdateConfig updateEntryForPlatform, ProjectConfig config) throws IOException {
            // The minimum and maximum updatable versions come from selectString. If the base
            // minimum is enabled as 2.0 and the platform minimum as 1.5, the result is 2.0. With
            // only the platform enabled it is 1.5, and with neither it is an empty string.
            super(targetMediaFileId, jreMaxVersion, comment, fileSize, fileName, newVersion, newMediaFileId, bundledJre, jreMinVersion, archive, singleBundle,
                    selectString(updateEntryBase.isUseMinVersion(), updateEntryBase.getMinVersion(true), updateEntryForPlatform.isUseMinVersion(), updateEntryForPlatform.getMinVersion(true)),
                    selectString(updateEntryBase.isUseMaxVersion(), updateEntryBase.getMaxVersion(true), updateEntryForPlatform.isUseMaxVersion(), updateEntryForPlatform.getMaxVersion(true))
            );
            // Comment files are read here, so construction itself can fail with an IOException.
            comments = collectComments(updateEntryBase, updateEntryForPlatform, config);
            customProperties = collectProperties(updateEntryBase, updateEntryForPlatform);
        }

        /**
         * Returns value1 when enabled1 is set, else value2 when enabled2 is set, else the empty
         * string. The first pair wins because its assignment runs last.
         */
        private static String selectString(boolean enabled1, String value1, boolean enabled2, String value2) {
            String defaultVersion = "";
            if (enabled2) {
                defaultVersion = value2;
            }
            if (enabled1) {
                defaultVersion = value1;
            }
            return defaultVersion;
        }

        /**
         * Keys are language ids in insertion order, principal language first. A language with no
         * comment file, or whose file text is empty, gets no key.
         */
        private Map<String, String> collectComments(AutoUpdateConfig updateEntryBase, AutoUpdateConfig updateEntryForPlatform, ProjectConfig config) throws IOException {
            LanguageSettings languageTemplate = config.getGeneralSettings().getLanguageSettings();
            Map<String,String> comments = new LinkedHashMap<String, String>();
            collectComment(languageTemplate.getPrincipalLanguage(), comments, updateEntryBase, updateEntryForPlatform);
            for (Language lt : languageTemplate.getAdditionalLanguages()) {
                collectComment(lt, comments, updateEntryBase, updateEntryForPlatform);
            }
            return comments;
        }

        private void collectComment(Language lt, Map<String, String> comments, AutoUpdateConfig updateEntryBase, AutoUpdateConfig updateEntryForPlatform) throws IOException {
            String langCode = lt.getId();
            // The base configuration's comment file takes precedence. The platform one is used
            // only when the base has none for this language.
            CommentFile commentConfig = updateEntryBase.findCommentFile(langCode);
            if (commentConfig == null) {
                commentConfig = updateEntryForPlatform.findCommentFile(langCode);
            }
            if (commentConfig != null) {
                String comment = ExcludeMatcher.readText(new File(commentConfig.getPath(true)));
                // Null or empty text is not stored, so addComment later writes an empty element
                // for this language.
                if (comment != null && !comment.isEmpty()) {
                    comments.put(langCode, comment);
                }
            }
        }

        /**
         * Platform attributes go in first and base attributes after, so a key present in both ends
         * with the base value. For example, platform key=a and base key=b gives key=b.
         */
        private Map<String, String> collectProperties(AutoUpdateConfig updateEntryBase, AutoUpdateConfig updateEntryForPlatform) {
            Map<String,String> customProperties = new LinkedHashMap<String, String>();
            putProperties(customProperties, updateEntryForPlatform);
            putProperties(customProperties, updateEntryBase);
            return customProperties;
        }

        private void putProperties(Map<String, String> customProperties, AutoUpdateConfig updateEntry) {
            for (AdditionalAttribute property : updateEntry.getCustomAttributes()) {
                customProperties.put(property.getKey(), property.getValue());
            }
        }

        /**
         * Copies this entry through the inherited clone and sets a new target media file id on the
         * copy only.
         */
        public CompilerUpdateEntry withTargetMediaFileId(String targetMediaFileId) {
            try {
                CompilerUpdateEntry clone = (CompilerUpdateEntry) super.clone();
                clone.setTargetMediaFileId(targetMediaFileId);
                return clone;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only non-null checksums replace the stored ones, while the file size is always
         * overwritten with the given value.
         */
        public void applyChecksums(@NotNull com.welneria.internal.io.Checksums.FileData checksums, long updateEntryFileSize) {
            if (checksums.getMd5() != null) {
                setMd5Sum(checksums.getMd5());
            }
            if (checksums.getSha256() != null) {
                setSha256Sum(checksums.getSha256());
            }
            fileSize = updateEntryFileSize;
        }
    }
}
