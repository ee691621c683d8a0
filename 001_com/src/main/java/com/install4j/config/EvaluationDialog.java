/*
 * Shows a modal dialog telling the user that this copy is unlicensed. The dialog holds an HTML
 * text with the remaining evaluation days and two links, plus buttons to enter a license key or to
 * keep evaluating. The constructor creates the components, lays them out and then wires the
 * listeners, in that order, because layout and listeners both use the fields created first. The
 * Evaluate button and the window frame's close action both just hide the dialog. Entering a key
 * hides it only when the license dialog was not cancelled. Link clicks are matched against the
 * same href strings built into the text, so both places must change together.
 */
package com.install4j.config;

import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonBarUtil;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.license.EvaluationState;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;
import com.melmedor.license.LicenseController;
import com.install4j.ui.MainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class EvaluationDialog extends BaseDialog implements ActionListener {

    private HintComponent description;
    private JButton enterKeyButton;
    private JButton evaluateButton;

    public EvaluationDialog(MainFrame owner) {
        super(owner);
        initComponents();
        layoutContent();
        addListeners();
    }

    @Override
    protected int getFrameWidth() {
        return -1;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    private void initComponents() {
        // The remaining days are read once here, so the text does not change while the dialog
        // stays open.
        final EvaluationState evaluationState = GlobalSettings.getInstance().getEvaluationState();
        // The href values built here must match exactly the strings compared in the hyperlink
        // listener in addListeners, because that listener dispatches on the link description and
        // not on the displayed text.
        description = new HintComponent(
                "You may evaluate install4j for a limited period of time, after which you are required to " +
                        "purchase a license or delete install4j from your storage media.<br/>" +
                        "<br/>" +
                        "To purchase " +
                        "install4j, please visit<br/>" +
                        "<br/>" +
                        "<a href=\"" + Install4JApplication.INSTALL4J_URL.toExternalForm() + "\">" + Install4JApplication.INSTALL4J_URL.toExternalForm() + "</a><br/>" +
                        "<br/>" +
                        "If you are not able to evaluate install4j during the evaluation period, please write to <a href=\"sales@vendor.example\">sales@vendor.example</a> for obtaining an evaluation key with a longer duration.<br/>" +
                        "<br/>" +
                        "You have <b><font color=\"red\">" + evaluationState.getRemainingDays() + "</font></b> days remaining for " +
                        "your evaluation.");

        enterKeyButton = new JButton("Enter Key", Icons.ENTER_KEY);
        // Text below the icon, centered horizontally, gives tile-style buttons; the Evaluate
        // button gets the same settings.
        enterKeyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        enterKeyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        evaluateButton = new JButton("Evaluate", Icons.EVALUATE);
        evaluateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        evaluateButton.setHorizontalTextPosition(SwingConstants.CENTER);
    }

    private void layoutContent() {
        // Modal, so a caller's setVisible(true) blocks until one of the close paths hides the
        // dialog.
        setModal(true);
        setTitle("Evaluation Version");

        JPanel messagePanel = new JPanel(new MigLayout("insets dialog", "[]"));
        final JLabel titleLabel = new JLabel("This copy of install4j is unlicensed");
        final Font font = titleLabel.getFont();
        // The title font is 1.5 times the inherited size, so a 12 pt label font becomes 18 pt.
        titleLabel.setFont(font.deriveFont(font.getSize() * 1.5f));
        messagePanel.add(titleLabel, "gap");

        JPanel contentPanel = new JPanel(new MigLayout("insets dialog, wrap", "[grow]", "[grow]para[]"));
        // A fixed width lets the HTML text wrap: 450 on Windows or macOS and 520 elsewhere.
        contentPanel.add(description, "grow, w " + (Util.isWindows() || Util.isMacOS() ? "450" : "520"));
        contentPanel.add(createButtonRow(), "growx");

        setContentPane(buildContentPane(messagePanel, contentPanel));

        // pack computes the preferred size first, and then setBounds applies the bounds that
        // getFrameBounds of the base dialog returns.
        pack();
        setBounds(getFrameBounds());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == enterKeyButton) {
            // A new controller is made on each click and shown over this dialog; the cancelled
            // check afterwards decides whether to close, so the evaluation dialog stays up if the
            // user backs out of key entry.
            LicenseController licenseDialogHandler = new LicenseController();
            licenseDialogHandler.showOver(this);
            if (!licenseDialogHandler.isCancelled()) {
                setVisible(false);
            }
        } else if (source == evaluateButton) {
            setVisible(false);
        }
    }

    @Override
    @NotNull
    protected Color getTitleBarBackgroundColor() {
        return BorderUtils.getTitleBarColor();
    }

    private JPanel buildContentPane(JPanel messagePanel, JPanel contentPanel) {
        JPanel innerPane = new JPanel(new MigLayout("insets 0", "[grow, fill]", "[][][grow]"));
        // The header panel gets the title bar color and is set apart from the body by the
        // separator added below it.
        messagePanel.setBackground(getTitleBarBackgroundColor());

        innerPane.add(messagePanel, "wrap 0");
        innerPane.add(BorderUtils.createSeparator(), "wrap");
        innerPane.add(contentPanel, "grow");
        return innerPane;
    }

    private void addListeners() {
        // Default closing is turned off so that only the window-closing listener below decides; it
        // hides the dialog the same way the Evaluate button does.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        evaluateButton.addActionListener(this);
        enterKeyButton.addActionListener(this);

        description.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activation, that is a click, acts; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // getDescription gives the raw href text, so an href that is not a valid URL
                    // can still be compared as a plain string.
                    final String url = e.getDescription();
                    if (url.equals(Install4JApplication.INSTALL4J_URL.toExternalForm())) {
                        Util.showUrl(Install4JApplication.INSTALL4J_URL);
                    } else if (url.equals("sales@vendor.example")) {
                        // The second link opens nothing itself; it asks the application instance
                        // to request an evaluation key.
                        Install4JApplication.getInstance().requestEvaluationKey();
                    }
                }
            }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    private Box createButtonRow() {
        // Glue on both sides centers the two buttons, with a 5-pixel strut between them.
        return ButtonBarUtil.createHorizontalButtonBox(new Component[]{
                        Box.createHorizontalGlue(),
                        enterKeyButton,
                        Box.createHorizontalStrut(5),
                        evaluateButton,
                        Box.createHorizontalGlue()},
                0);
    }

}
