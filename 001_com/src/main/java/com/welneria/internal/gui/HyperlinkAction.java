package com.welneria.internal.gui;

import com.install4j.api.Util;

import java.awt.event.ActionEvent;
import java.net.URL;

/**
 * An action that opens a web page with the browser command of the preferences, else in the default browser.
 */
public class HyperlinkAction extends ToolBarAction {
    private final URL url;

    public HyperlinkAction(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Util.showUrl(url);
    }
}
