/*
 * Action that opens a redirect URL through the application, built from a fixed path and a query
 * that subclasses can supply by overriding getQuery.
 */
package com.install4j.actions;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Install4JApplication;

import java.awt.event.ActionEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlAction extends ToolBarAction {
    private String path;

    public UrlAction(String name, String path) {
        this.path = path;
        setLocalizedName(name);
        Icons.URL_ICON.applyTo(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The path and query are read on every trigger, so overrides can return values that change
        // over time.
        Install4JApplication.getInstance().openRedirectUrl(getPath(), getQuery());
    }

    protected String getPath() {
        return path;
    }

    protected String getQuery() {
        return null;
    }

    protected String encode(String s) {
        // Null and empty input both give an empty string. Other input is form-encoded with
        // ISO-8859-1, so a space becomes +.
        return (s == null || s.isEmpty()) ? "" : URLEncoder.encode(s, StandardCharsets.ISO_8859_1);
    }
}
