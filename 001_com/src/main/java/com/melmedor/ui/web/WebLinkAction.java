/*
 * Hyperlink action for a given URL, labelled and described with the application name and shown
 * with the web link icon.
 */
package com.melmedor.ui.web;

import com.welneria.internal.gui.HyperlinkAction;
import com.welneria.internal.gui.Icons;
import com.melmedor.ExeApp;

import java.net.URL;

import javax.swing.Action;

public class WebLinkAction extends HyperlinkAction {

    public WebLinkAction(URL url) {
        super(url);
        setLocalizedName(ExeApp.APP_NAME + " on the web");
        Icons.WEB_LINK.applyTo(this);
        putValue(Action.SHORT_DESCRIPTION, "Connects you to the " + ExeApp.APP_NAME + " web site");
    }
}
