/*
 * Asks the user, after an evaluation key has expired, to pick one ExpiryOption from a radio group,
 * and returns that choice once the dialog closes. createButtons builds the message and the radio
 * group, createCenterPanel lays them out with each option's description under its button, and
 * setupContent hides cancel and relabels OK as proceed. doCancel is overridden with an empty body,
 * so any cancel action routed through it leaves the dialog open.
 */
package com.welneria.internal.license;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.IconColor;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ModalDialog;

import java.awt.Image;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExpiredDialog extends ModalDialog
{
    private static final Icon2 expiredIcon = Icons.load("expired.svg", 64).color(IconColor.EXPIRED);

    private HintComponent messageLabel;
    private EnumRadioButtonGroup<ExpiryOption> optionList;

    public static ExpiryOption showExpiredDialog(List<Image> iconImages)
    {
        ExpiredDialog d = BorderUtils.create(() -> new ExpiredDialog(iconImages));
        d.setVisible(true);
        // The selection is read after setVisible returns, so the returned value is whatever radio
        // button is selected when the dialog closes.
        return d.optionList.getSelected();
    }

    private ExpiredDialog(List<Image> iconImages)
    {
        initDialog();
        BorderUtils.applyTo(iconImages, this);
    }

    @Override
    protected String getHelpId()
    {
        return null;
    }

    @Override
    protected String getTitleText()
    {
        return LicenseMessages.getMessage("evaluation.key.expired.title");
    }

    @Override
    protected void createButtons()
    {
        super.createButtons();

        // Uses the bundle entry when it exists and the built-in HTML text otherwise.
        messageLabel = new HintComponent(LicenseMessages.getMessageOrDefault("eval.key.expired", "<b>Your evaluation key has expired.</b><p>The following options are available:</p>"));
        optionList = new EnumRadioButtonGroup<>(ExpiryOption.values());
    }

    @Override
    protected void setupContent()
    {
        super.setupContent();

        getCancelButton().setVisible(false);
        getOkButton().setText(Messages2.getMessage("proceed.action"));
    }

    @Override
    protected JComponent createCenterPanel()
    {
        // One row holds the icon and message, then each option adds a "[]rel[]unrel" pair: a
        // button row, a related gap, a description row and an unrelated gap. With the four options
        // this gives nine rows.
        JPanel panel = new JPanel(new MigLayout("wmax 500, wrap", "[grow]", "[]para" +
                "[]rel[]unrel".repeat(ExpiryOption.values().length)));
        panel.add(new JLabel(expiredIcon), "split, gapright 10");
        panel.add(messageLabel, "gaptop unrel, grow, wrap");
        for (ExpiryOption o : ExpiryOption.values())
        {
            panel.add(optionList.getButton(o));
            panel.add(new HintComponent(o.getDescription()), "growx, gapleft " + ButtonSizes.GAP);
        }
        return panel;
    }

    @Override
    protected int getFrameWidth()
    {
        return -1;
    }

    @Override
    protected int getFrameHeight()
    {
        return -1;
    }

    public static void main(String[] args)
    {
        // Opens the dialog with no window icons so it can be tried on its own.
        showExpiredDialog(null);
    }

    @Override
    protected void doCancel()
    {
        // do nothing
    }
}
