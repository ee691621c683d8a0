/*
 * Holds a project's auto-update settings: an optional minimum and maximum updatable version, each
 * with its own on/off flag, a list of comment files keyed by language id, and free key/value
 * attributes. Setters fire a property change before storing the new value. readFrom and writeTo
 * move all of it through a single autoUpdate XML element, and writeSummary renders the same data
 * as rows of an HTML table.
 */
package com.install4j.config.settings;

import com.melmedor.config.BundleCache;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.welneria.internal.html.StringEscaper;
import com.install4j.ui.HtmlReport;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class AutoUpdateConfig extends RootedConfig {

    private static final String AUTO_UPDATE_ELEMENT = "autoUpdate";
    private static final String USE_MIN_VERSION_ELEMENT = "useMinUpdatableVersion";
    private static final String MIN_VERSION_ELEMENT = "minUpdatableVersion";
    private static final String USE_MAX_VERSION_ELEMENT = "useMaxUpdatableVersion";
    private static final String MAX_VERSION_ELEMENT = "maxUpdatableVersion";
    private static final String COMMENT_FILES_ELEMENT = "commentFiles";
    private static final String CUSTOM_ATTRIBUTES_ELEMENT = "customAttributes";

    private static final boolean DEFAULT_USE_MIN_VERSION = false;
    private static final String DEFAULT_MIN_VERSION = "";
    private static final boolean DEFAULT_USE_MAX_VERSION = false;
    private static final String DEFAULT_MAX_VERSION = "";

    /**
     * Each version string is kept and written even while its flag is off; isVersionRangeValid and
     * the summary read the flags.
     */
    private boolean useMinVersion = DEFAULT_USE_MIN_VERSION;
    private String minVersion = DEFAULT_MIN_VERSION;
    private boolean useMaxVersion = DEFAULT_USE_MAX_VERSION;
    private String maxVersion = DEFAULT_MAX_VERSION;
    private List<CommentFile> commentFiles;
    private List<AdditionalAttribute> customAttributes;

    public AutoUpdateConfig(TransformableConfig root) {
        super(root);
        commentFiles = new ArrayList<>();
        customAttributes = new ArrayList<>();
    }

    public boolean isUseMinVersion() {
        return useMinVersion;
    }

    public void setUseMinVersion(boolean useMinVersion) {
        // The event fires while the field still holds the old value, so listeners get both old and
        // new values; every setter here follows the same order.
        firePropertyChange(USE_MIN_VERSION_ELEMENT, this.useMinVersion, useMinVersion);
        this.useMinVersion = useMinVersion;
    }

    public String getMinVersion(boolean withDefault) {
        // Passes the stored string through the inherited resolvePath on each call, with
        // withDefault handed on unchanged.
        return resolvePath(minVersion, withDefault);
    }

    public void setMinVersion(String minVersion) {
        firePropertyChange(MIN_VERSION_ELEMENT, this.minVersion, minVersion);
        this.minVersion = minVersion;
    }

    public boolean isUseMaxVersion() {
        return useMaxVersion;
    }

    public void setUseMaxVersion(boolean useMaxVersion) {
        firePropertyChange(USE_MAX_VERSION_ELEMENT, this.useMaxVersion, useMaxVersion);
        this.useMaxVersion = useMaxVersion;
    }

    public String getMaxVersion(boolean withDefault) {
        return resolvePath(maxVersion, withDefault);
    }

    public void setMaxVersion(String maxVersion) {
        firePropertyChange(MAX_VERSION_ELEMENT, this.maxVersion, maxVersion);
        this.maxVersion = maxVersion;
    }

    public List<CommentFile> getCommentFiles() {
        // Returns the live list; changes made through it fire no property change event.
        return commentFiles;
    }

    public void setCommentFiles(List<CommentFile> commentFiles) {
        firePropertyChange(COMMENT_FILES_ELEMENT, this.commentFiles, commentFiles);
        this.commentFiles = commentFiles;
    }

    public List<AdditionalAttribute> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(List<AdditionalAttribute> customAttributes) {
        firePropertyChange(CUSTOM_ATTRIBUTES_ELEMENT, this.customAttributes, customAttributes);
        this.customAttributes = customAttributes;
    }

    /**
     * Returns the first comment file whose language id equals the argument exactly, or null when
     * none does.
     */
    public CommentFile findCommentFile(String versionsString) {
        for (CommentFile commentFileConfig : commentFiles) {
            if (commentFileConfig.getLanguageId().equals(versionsString)) return commentFileConfig;
        }
        return null;
    }

    /**
     * Without an autoUpdate element nothing changes, not even the two lists. Otherwise each scalar
     * keeps its current value when its child element is missing, and both lists are rebuilt.
     */
    public void readFrom(Element parent) {
        Element autoUpdateEl = parent.getChild(AUTO_UPDATE_ELEMENT);
        if (autoUpdateEl == null) return;
        useMinVersion = readBoolean(autoUpdateEl, USE_MIN_VERSION_ELEMENT, useMinVersion);
        minVersion = readString(autoUpdateEl, MIN_VERSION_ELEMENT, minVersion);
        useMaxVersion = readBoolean(autoUpdateEl, USE_MAX_VERSION_ELEMENT, useMaxVersion);
        maxVersion = readString(autoUpdateEl, MAX_VERSION_ELEMENT, maxVersion);
        readCommentFiles(autoUpdateEl);
        readCustomAttributes(autoUpdateEl);
    }

    private void readCommentFiles(Element parent) {
        // Cleared first, so an autoUpdate element without commentFiles leaves the list empty; only
        // children named file are read.
        commentFiles.clear();
        Element commentsEl = parent.getChild(COMMENT_FILES_ELEMENT);
        if (commentsEl != null) {
            for (Element fileElement : commentsEl.getChildren("file")) {
                CommentFile commentFileConfig = new CommentFile(getRoot());
                commentFileConfig.readFrom(fileElement);
                commentFiles.add(commentFileConfig);
            }
        }
    }

    private void readCustomAttributes(Element parent) {
        // Follows the same rule as the comment files: the list is cleared, then filled from
        // attribute children only.
        customAttributes.clear();
        Element customAttrEl = parent.getChild(CUSTOM_ATTRIBUTES_ELEMENT);
        if (customAttrEl != null) {
            for (Element attrElement : customAttrEl.getChildren("attribute")) {
                AdditionalAttribute customAttribute = new AdditionalAttribute(getRoot());
                customAttribute.readFrom(attrElement);
                customAttributes.add(customAttribute);
            }
        }
    }

    public void writeTo(Element parent) {
        Element autoUpdateEl = new Element(AUTO_UPDATE_ELEMENT);
        // Each scalar is handed to writeValue together with its default constant; the two lists
        // follow in the order readFrom reads them.
        writeValue(autoUpdateEl, USE_MIN_VERSION_ELEMENT, useMinVersion, DEFAULT_USE_MIN_VERSION);
        writeValue(autoUpdateEl, MIN_VERSION_ELEMENT, minVersion, DEFAULT_MIN_VERSION);
        writeValue(autoUpdateEl, USE_MAX_VERSION_ELEMENT, useMaxVersion, DEFAULT_USE_MAX_VERSION);
        writeValue(autoUpdateEl, MAX_VERSION_ELEMENT, maxVersion, DEFAULT_MAX_VERSION);
        writeCommentFiles(autoUpdateEl);
        writeCustomAttributes(autoUpdateEl);
        addElement(autoUpdateEl, parent);
    }

    private void writeCustomAttributes(Element parent) {
        Element customAttrEl = new Element(CUSTOM_ATTRIBUTES_ELEMENT);
        for (AdditionalAttribute customAttribute : customAttributes) {
            customAttribute.writeTo(customAttrEl);
        }
        addElement(customAttrEl, parent);
    }

    private void writeCommentFiles(Element parent) {
        Element commentsEl = new Element(COMMENT_FILES_ELEMENT);
        for (CommentFile commentFile : commentFiles) {
            commentFile.writeTo(commentsEl);
        }
        addElement(commentsEl, parent);
    }

    public void copyCommentFiles(File origInstallerDir, File newInstallerDir) {
        for (CommentFile commentFile : commentFiles) {
            // Each comment file moves its own files from the original installer directory to the
            // new one.
            commentFile.copyFiles(origInstallerDir, newInstallerDir);
        }
    }

    /**
     * Appends four rows to the caller's list, so any rows already in it come first in the table,
     * and the caller's list stays changed after the call.
     */
    public void writeSummary(PrintWriter out, List<String[]> attributes) {
        attributes.add(new String[]{"Minimum updatable version", HtmlReport.optionalValue(useMinVersion, minVersion)});
        attributes.add(new String[]{"Maximum updatable version", HtmlReport.optionalValue(useMaxVersion, maxVersion)});
        attributes.add(new String[]{"Files with comments", describeCommentFiles()});
        attributes.add(new String[]{"Additional attributes", describeCustomAttributes()});
        HtmlReport.writeTable(out, attributes);
    }

    /**
     * Yields [not set] when the list is empty, and otherwise one line per file joined by <br>, for
     * example NameA => pathA<br>NameB => pathB. A language tag that BundleCache knows is shown by
     * its escaped display name; an unknown tag is used as it is.
     */
    private String describeCommentFiles() {
        StringBuilder sb = new StringBuilder();
        if (commentFiles.isEmpty()) {
            sb.append("[not set]");
        } else {
            boolean first = true;
            for (CommentFile commentFile : commentFiles) {
                if (!first) {
                    sb.append("<br>");
                } else {
                    first = false;
                }
                String languageTag = commentFile.getLanguageId();
                BundleCache.LanguageInfo languageInfo = BundleCache.getInstance().findLanguage(languageTag);
                if (languageInfo == null) {
                    sb.append(languageTag);
                } else {
                    sb.append(StringEscaper.escape(languageInfo.getDisplayName()));
                }
                sb.append(" => ").append(StringEscaper.escape(commentFile.getPath(false)));
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same layout as the comment files: [not set] when the list is empty, otherwise
     * escaped key=value pairs joined by <br>, for example a=1<br>b=2.
     */
    private String describeCustomAttributes() {
        StringBuilder sb = new StringBuilder();
        if (customAttributes.isEmpty()) {
            sb.append("[not set]");
        } else {
            boolean first = true;
            for (AdditionalAttribute customAttribute : customAttributes) {
                if (!first) {
                    sb.append("<br>");
                } else {
                    first = false;
                }
                sb.append(StringEscaper.escape(customAttribute.getKey()));
                sb.append("=");
                sb.append(StringEscaper.escape(customAttribute.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * False only when a bound is switched on but left empty, as with useMinVersion true and
     * minVersion "". An empty string with its flag off passes, and min is never compared with max.
     */
    public boolean isVersionRangeValid() {
        return !((useMinVersion && minVersion.isEmpty()) || (useMaxVersion && maxVersion.isEmpty()));
    }
}
