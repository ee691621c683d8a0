/*
 * Holds one file-extension association: an extension, a description, an icon file, a role and a
 * handler rank, each starting at a public default constant. write and read map these fields to
 * attributes of a single "fileAssociation" JDOM element, passing the same constants as defaults in
 * both directions. equals and hashCode use exactly these five fields, and writeSummary renders
 * them as rows of an HTML report table.
 */
package com.install4j.config.associations;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.ui.HtmlReport;

import java.io.File;
import java.io.PrintWriter;
import java.util.Objects;

import org.jdom2.Element;

public class FileAssociation extends RootedConfig {
    public static final String FILE_ASSOCIATION_TAG = "fileAssociation";

    private static final String EXTENSION_ATTRIBUTE = "extension";
    private static final String DESCRIPTION_ELEMENT = "description";
    private static final String ICON_FILE_ATTRIBUTE = "iconFile";
    private static final String ROLE_ATTRIBUTE = "role";
    private static final String HANDLER_RANK_ATTRIBUTE = "handlerRank";

    /**
     * All three string defaults are the empty string, which writeSummary treats as a blank value.
     */
    public static final String EMPTY_STRING = "";
    public static final String EMPTY_DESCRIPTION = "";
    public static final String EMPTY_ICON_FILE = "";
    public static final Role DEFAULT_ROLE = Role.VIEWER;
    public static final HandlerRank DEFAULT_HANDLER_RANK = HandlerRank.DEFAULT;


    private String extension = EMPTY_STRING;
    private String description = EMPTY_DESCRIPTION;
    private String iconFile = EMPTY_ICON_FILE;
    private Role role = DEFAULT_ROLE;
    private HandlerRank handlerRank = DEFAULT_HANDLER_RANK;

    public FileAssociation(TransformableConfig root) {
        super(root);
    }

    /**
     * With resolve true the stored value goes through resolvePath; with false the stored text is
     * returned as is.
     */
    public String getExtension(boolean resolve) {
        return resolvePath(extension, resolve);
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDescription(boolean resolve) {
        // Resolution runs in two stages: the inherited resolvePath step, then, when a root is
        // attached, the root's own path resolver applied to that result.
        String res = resolvePath(description, resolve);
        if (resolve && getRoot() != null) {
            res = getRoot().getPathResolver().resolve(res);
        }
        return res;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconFile(boolean resolve) {
        return resolvePath(iconFile, resolve);
    }

    public void setIconFile(String iconFile) {
        this.iconFile = iconFile;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public HandlerRank getHandlerRank() {
        return handlerRank;
    }

    public void setHandlerRank(HandlerRank handlerRank) {
        this.handlerRank = handlerRank;
    }

    @Override
    public void write(Element parent) {
        Element configElement = new Element(FILE_ASSOCIATION_TAG);

        setStringAttribute(configElement, EXTENSION_ATTRIBUTE, extension, EMPTY_STRING);
        // The description is stored as an attribute, like the other fields, not as a child
        // element.
        setStringAttribute(configElement, DESCRIPTION_ELEMENT, description, EMPTY_DESCRIPTION);
        // The icon file uses the path attribute helper, while the extension and description use
        // the string helper.
        setPathAttribute(configElement, ICON_FILE_ATTRIBUTE, iconFile, EMPTY_ICON_FILE);
        setEnumAttribute(configElement, ROLE_ATTRIBUTE, role, DEFAULT_ROLE);
        setEnumAttribute(configElement, HANDLER_RANK_ATTRIBUTE, handlerRank, DEFAULT_HANDLER_RANK);

        parent.addContent(configElement);
    }

    @Override
    public void read(Element configElement) {
        extension = getStringAttribute(configElement, EXTENSION_ATTRIBUTE, EMPTY_STRING);
        description = getStringAttribute(configElement, DESCRIPTION_ELEMENT, EMPTY_DESCRIPTION);
        iconFile = getPathAttribute(configElement, ICON_FILE_ATTRIBUTE, EMPTY_ICON_FILE);
        // The enum helper's result has to be cast back to the concrete enum type.
        role = (Role) getEnumAttribute(configElement, ROLE_ATTRIBUTE, DEFAULT_ROLE);
        handlerRank = (HandlerRank) getEnumAttribute(configElement, HANDLER_RANK_ATTRIBUTE, DEFAULT_HANDLER_RANK);
    }

    /**
     * Re-expresses the stored icon path for a project file that moved from the old location to the
     * new one; the other fields stay unchanged.
     */
    public void relocateIconFile(File oldAbsoluteProjectFile, File newAbsoluteProjectFile) {
        iconFile = ProjectConfig.relativizePath(iconFile, oldAbsoluteProjectFile, newAbsoluteProjectFile);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a subclass instance from equalling a FileAssociation.
        if (o == null || getClass() != o.getClass()) return false;
        FileAssociation that = (FileAssociation) o;
        // super.equals is not called, so two associations with identical settings under different
        // roots compare equal.
        return extension.equals(that.extension) &&
                description.equals(that.description) &&
                iconFile.equals(that.iconFile) &&
                role == that.role &&
                handlerRank == that.handlerRank;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hash(extension, description, iconFile, role, handlerRank);
    }

    public void writeSummary(PrintWriter pw) {
        HtmlReport.writeTable(pw, new String[][]{
                {"Extension", extension},
                {"Description", HtmlReport.optionalValue(!description.isBlank(), description)},
                {"Icon file", HtmlReport.optionalValue(!iconFile.isBlank(), iconFile)},
                {"Role", role.toString()},
                {"Handler rank", handlerRank.toString()},
        });
    }
}
