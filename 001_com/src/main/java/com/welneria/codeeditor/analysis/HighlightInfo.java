package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * The documentation of a Java element as HTML, with the handle that identifies the element. Links
 * in the HTML carry the handles of other elements.
 */
public class HighlightInfo implements Serializable {
    private final String handle;
    private final String title;
    private final String html;

    public HighlightInfo(String handle, String title, String html) {
        this.handle = handle;
        this.title = title;
        this.html = html;
    }

    public String getHandle() {
        return handle;
    }

    public String getTitle() {
        return title;
    }

    public String getHtml() {
        return html;
    }
}
