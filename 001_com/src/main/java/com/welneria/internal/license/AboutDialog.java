/*
 * Builds a product's about dialog from parts the subclass supplies through the abstract getters.
 * createCenterPanel puts the logo beside the about text and two clickable URL labels, with the
 * licence panel below across both columns. The constructor leaves building to the base dialog's
 * initDialog, then hides Cancel and centres the dialog over the parent when one is given.
 */
package com.welneria.internal.license;

import com.install4j.api.Util;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ModalDialog;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The about dialog of a product: logo, version text, a link to the product's web site and the
 * licence panel. Only the OK button is shown.
 */
public abstract class AboutDialog extends ModalDialog {
    private final BaseFrame parent;

    protected AboutDialog(BaseFrame parent) {
        this.parent = parent;
        initDialog();
        getCancelButton().setVisible(false);
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
    }

    protected abstract URL getProductUrl();

    protected abstract URL getLicenseUrl();

    protected abstract Icon getLogo();

    protected abstract String getAboutText();

    protected abstract LicensePanel createLicensePanel();

    @Override
    protected String getHelpId() {
        return null;
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow]"));
        // With "wrap 2", spany 3 keeps the logo in the first column beside the three following
        // cells, which stack in the second column.
        panel.add(new JLabel(getLogo()), "spany 3, top, gapright 15");
        panel.add(new JLabel(getAboutText()));
        panel.add(createLink(getProductUrl()));
        panel.add(createLink(getLicenseUrl()));
        panel.add(createLicensePanel(), "span 2, growx, gaptop 10");
        return panel;
    }

    private static JLabel createLink(URL url) {
        // The href is empty: a click is handled by the mouse listener, not by the HTML link, and
        // the label shows the text of url.
        JLabel label = new JLabel("<html><a href=\"\">" + url + "</a></html>");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Util.showUrl(url);
            }
        });
        return label;
    }
}
