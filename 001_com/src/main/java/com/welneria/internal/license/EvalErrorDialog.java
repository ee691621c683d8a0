/*
 * Shows a message about a failed evaluation-key request, with the error text when one is given, a
 * field holding the given key string, and a button that copies that field's contents. The
 * constructor stores error and licenseKey before calling initDialog, and createCenterPanel reads
 * both. setupEventHandlers and addAdditionalButtons both use copyUrlButton, which setupControls
 * creates, so they depend on setupControls running before them.
 */
package com.welneria.internal.license;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.UrlField;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class EvalErrorDialog extends BaseDialog2
{
    private static final Icon2 infoIcon = Icons.load("info_large.svg");

    private Exception error;
    private String licenseKey;

    private JButton copyUrlButton;
    private UrlField urlField;

    public static void show(Window window, String licenseKey, Exception error)
    {
        EvalErrorDialog d = new EvalErrorDialog(window, licenseKey, error);
        d.setVisible(true);
        // dispose follows as soon as setVisible returns, releasing the window's resources.
        d.dispose();
    }

    private EvalErrorDialog(Window window, String licenseKey, Exception error)
    {
        super(window);
        this.error = error;
        this.licenseKey = licenseKey;
        initDialog();
    }

    @Override
    protected String getTitleText()
    {
        return LicenseMessages.getMessage("evaluation.key.title");
    }

    @Override
    protected JComponent createCenterPanel()
    {
        // Two columns: the icon spans every row of the first column, and the later components use
        // "skip" so they stay in the second column.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[]para[grow]"));
        StringBuilder sb = new StringBuilder();

        // Without an error only the web-site text is shown. With one, a bold heading, two
        // non-breaking spaces, the exception message and a blank line come first; a null message
        // is appended as "null".
        if (error != null)
        {
            sb.append("<b>");
            sb.append(LicenseMessages.getMessage("error.occurred"));
            sb.append("&nbsp;&nbsp;</b>");
            sb.append(error.getMessage());
            sb.append("<br/><br/>");
        }

        sb.append(LicenseMessages.getMessage("auto.eval.visit.web.site"));
        panel.add(new JLabel(infoIcon), "aligny top, spany");

        panel.add(new HintComponent(sb.toString()), "gaptop unrel, growx, wrap para");

        urlField = new UrlField(licenseKey);
        panel.add(urlField, "skip, alignx 50%, wrap para");

        panel.add(new HintComponent(LicenseMessages.getMessage("eval.key.email")), "skip, growx");

        return panel;
    }

    @Override
    protected int getFrameWidth()
    {
        return 450;
    }

    @Override
    protected int getFrameHeight()
    {
        return -1;
    }

    @Override
    protected void setupControls()
    {
        super.setupControls();

        // The cancel button is hidden, leaving the copy button next to the buttons the base class
        // shows.
        getCancelButton().setVisible(false);

        copyUrlButton = new JButton(Messages2.getMessage("copy.url.to.clipboard.action"));
    }

    @Override
    protected void setupEventHandlers()
    {
        super.setupEventHandlers();

        // The handler reads the field created in createCenterPanel.
        copyUrlButton.addActionListener(e -> urlField.copy());
    }

    @Override
    protected void addAdditionalButtons(JPanel buttonBar)
    {
        super.addAdditionalButtons(buttonBar);

        buttonBar.add(copyUrlButton, "tag ok, sgy buttons");
    }
}
