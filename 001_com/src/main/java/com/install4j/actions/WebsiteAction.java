/*
 * Hyperlink action for a web address supplied by the caller. It sets only a name, a website icon
 * and a tooltip.
 */
package com.install4j.actions;

import com.welneria.internal.gui.HyperlinkAction;
import com.welneria.internal.gui.Icons;

import java.net.URL;

public class WebsiteAction extends HyperlinkAction {
    public WebsiteAction(URL url) {
        super(url);
        setLocalizedName("install4j on the Web");
        Icons.WEBSITE_ICON.applyTo(this);
        putValue(SHORT_DESCRIPTION, "Connects you to the install4j web site");
    }
}
