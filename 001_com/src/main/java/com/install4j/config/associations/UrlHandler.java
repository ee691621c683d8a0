/*
 * Holds one URL scheme handler, a scheme plus a role that defaults to VIEWER, and maps both to
 * attributes of a "urlHandler" JDOM element, passing the same defaults when writing and reading.
 * equals and hashCode use only these two fields, so handlers under different roots can compare
 * equal. writeSummary prints both fields as a report table.
 */
package com.install4j.config.associations;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.ui.HtmlReport;

import java.io.PrintWriter;
import java.util.Objects;

import org.jdom2.Element;

public class UrlHandler extends RootedConfig {
    public static final String URL_HANDLER_TAG = "urlHandler";

    private static final String SCHEME_ATTRIBUTE = "scheme";
    private static final String ROLE_ATTRIBUTE = "role";

    public static final String EMPTY_SCHEME = "";
    public static final Role DEFAULT_ROLE = Role.VIEWER;


    private String scheme = EMPTY_SCHEME;
    private Role role = DEFAULT_ROLE;

    public UrlHandler(TransformableConfig root) {
        super(root);
    }

    /**
     * With resolve true the scheme goes through resolvePath; with false it is returned as stored.
     */
    public String getScheme(boolean resolve) {
        return resolvePath(scheme, resolve);
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    @Override
    public void write(Element parent) {
        Element configElement = new Element(URL_HANDLER_TAG);
        setStringAttribute(configElement, SCHEME_ATTRIBUTE, scheme, EMPTY_SCHEME);
        setEnumAttribute(configElement, ROLE_ATTRIBUTE, role, DEFAULT_ROLE);
        parent.addContent(configElement);
    }

    @Override
    public void read(Element configElement) {
        scheme = getStringAttribute(configElement, SCHEME_ATTRIBUTE, EMPTY_SCHEME);
        // The role is read with DEFAULT_ROLE as its default, and the cast narrows the helper's
        // result to Role.
        role = (Role) getEnumAttribute(configElement, ROLE_ATTRIBUTE, DEFAULT_ROLE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance never equals a UrlHandler.
        if (o == null || getClass() != o.getClass()) return false;
        UrlHandler that = (UrlHandler) o;
        return scheme.equals(that.scheme) && role == that.role;
    }

    @Override
    public int hashCode() {
        return Objects.hash(scheme, role);
    }

    public void writeSummary(PrintWriter pw) {
        HtmlReport.writeTable(pw, new String[][]{
                {"Scheme", scheme},
                {"Role", role.toString()},
        });
    }

}
