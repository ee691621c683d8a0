/*
 * Help action that opens the API overview page in the system browser through Util.showUrl, using a
 * documentation icon from the SVG resources.
 */
package com.install4j.actions;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;

/**
 * Opens the API overview page. Its URL is the base URL of the online help with
 * "overview-summary.html" appended.
 */
public class ShowApiDocumentationAction extends ToolBarAction {

    private static final Icon DOCUMENTATION_ICON = Dialogs.loadIcon("documentation.svg");

    public ShowApiDocumentationAction() {
        setLocalizedName("Show API documentation");
        putValue(SMALL_ICON, DOCUMENTATION_ICON);
        putValue(SHORT_DESCRIPTION, "Show the API documentation for install4j");
    }

    @Override
    public void actionPerformed(ActionEvent aEvt) {
        try {
            // The page name is joined by plain string concatenation, so the help URL has to end
            // with a path separator; the URI step rejects malformed strings before anything is
            // opened.
            Util.showUrl(new URI(Install4JApplication.getInstance().getHelpUrl() + "overview-summary.html").toURL());
        } catch (MalformedURLException | URISyntaxException e) {
            // A bad URL only prints a stack trace, so the user sees no dialog and nothing opens.
            e.printStackTrace();
        }
    }
}
