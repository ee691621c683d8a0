/*
 * Looks up a Java element, by offset through code select or by handle through JavaCore, and turns
 * it into its handle, name and documentation. The documentation prefers javadoc attached from a
 * configured location and otherwise formats the element's own javadoc comment into simple HTML.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.HighlightInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The documentation of Java elements: of the element at an offset, or of the element a handle
 * names.
 */
class HighlightResolver {

    private HighlightResolver() {
    }

    static HighlightInfo resolveAt(int offset, AstSession session) throws JavaModelException {
        IJavaElement element = EclipseUtils.findElementAt(offset, session);
        return element == null ? null : describe(element);
    }

    static HighlightInfo resolveHandle(String handle, Workspace workspace) throws JavaModelException {
        // Resolved with the workspace's owner, so a handle of an element in the working copy
        // resolves against that working copy.
        IJavaElement element = JavaCore.create(handle, workspace.getWorkingCopyOwner());
        return element == null ? null : describe(element);
    }

    static HighlightInfo describe(IJavaElement element) throws JavaModelException {
        return new HighlightInfo(element.getHandleIdentifier(), element.getElementName(), getDocumentation(element));
    }

    /**
     * The attached javadoc, or the javadoc comment of the source, as HTML; empty when there is none.
     */
    static String getDocumentation(IJavaElement element) throws JavaModelException {
        // Only members carry javadoc; local variables and other elements give an empty string.
        if (!(element instanceof IMember member)) {
            return "";
        }
        String attached = null;
        try {
            attached = member.getAttachedJavadoc(null);
        } catch (JavaModelException e) {
            // no javadoc location configured
        }
        if (attached != null) {
            return attached;
        }
        ISourceRange range = member.getJavadocRange();
        String source = member.getOpenable() != null ? member.getOpenable().getBuffer() != null ? member.getOpenable().getBuffer().getContents() : null : null;
        if (range == null || source == null) {
            return "";
        }
        // The javadoc range spans the whole comment, from its opening delimiter to the closing
        // one.
        String comment = source.substring(range.getOffset(), range.getOffset() + range.getLength());
        StringBuilder html = new StringBuilder();
        for (String line : comment.split("\n")) {
            String text = line.trim().replaceFirst("^/\\*\\*", "").replaceFirst("\\*/$", "").replaceFirst("^\\*", "").trim();
            if (text.startsWith("@")) {
                // Bolds the tag and keeps the rest: "@param x the value" becomes
                // "<br/><b>@param</b> x the value", while a bare "@deprecated" is bolded whole.
                html.append("<br/><b>").append(text, 0, text.indexOf(' ') > 0 ? text.indexOf(' ') : text.length()).append("</b>")
                        .append(text.indexOf(' ') > 0 ? text.substring(text.indexOf(' ')) : "");
            } else {
                // Ordinary lines are joined by single spaces into one paragraph, so the comment's
                // line breaks are lost.
                html.append(text).append(' ');
            }
        }
        return html.toString().trim();
    }
}
