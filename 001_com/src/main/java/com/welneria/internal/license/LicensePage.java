package com.welneria.internal.license;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A settings page with a title and the product's licence panel.
 */
public abstract class LicensePage extends JPanel {
    private boolean filled;

    protected LicensePage() {
        super(new BorderLayout(0, 10));
    }

    protected abstract String getTitleText();

    protected abstract LicensePanel createPanel();

    /**
     * The panel is made when the page is first shown, after the subclass is set up.
     */
    @Override
    public void addNotify() {
        if (!filled) {
            filled = true;
            add(new JLabel(getTitleText()), BorderLayout.NORTH);
            add(createPanel(), BorderLayout.CENTER);
        }
        super.addNotify();
    }
}
