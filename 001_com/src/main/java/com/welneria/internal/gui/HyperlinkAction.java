package com.welneria.internal.gui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URL;

/**
 * An action that opens a web page in the browser.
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
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception ex) {
            GuiUtil.showMessage(getSourceWindow(e), url.toString(), ex.getMessage(), javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
}
