/*
 * A fixed-size dialog that shows the splash image with two labels laid over it, one for the status
 * line and one for the version line, where the user positions each text line. Each label takes its
 * starting position and colour from its editor panel, and OK copies the label positions back into
 * that panel's X and Y values. Closing the window asks whether to save: answering yes runs the OK
 * path, and any other answer cancels. The constructor runs setup in a fixed order because the
 * center panel reads the image label and text labels created in setupControls.
 */
package com.melmedor.d.c.splash;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.LayeredPanel;
import com.melmedor.Dialogs;
import com.melmedor.ui.config.ConfigPanel;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class PositionTextLinesDialog extends BaseDialog2 {

    private Image image;
    private TextLineEditorPanel statusLine;
    private TextLineEditorPanel versionLine;

    private JLayeredPane layers;
    private JLabel background;
    private TextLineLabel statusLabel;
    private TextLineLabel versionLabel;

    public PositionTextLinesDialog(
            ConfigPanel configPanel,Image image,
            TextLineEditorPanel statusLine,
            TextLineEditorPanel versionLine) {

        super(configPanel.getParentWindow());
        this.image = image;
        this.statusLine = statusLine;
        this.versionLine = versionLine;

        setupControls();
        setupComponent();
        setupEventHandlers();
        setupAccelerators();
    }

    @Override
    protected String getTitleText() {
        return "Position text lines visually";
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected int getFrameWidth() {
        return -1;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The image label's preferred size later decides the size of the layered pane.
        background = new JLabel(new ImageIcon(image));
        layers = new LayeredPanel();
        statusLabel = new TextLineLabel(" Status line position");
        versionLabel = new TextLineLabel(" Version line position");
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        setResizable(false);
    }

    @Override
    protected void windowClosing() {
        // Any answer other than yes, including dismissing the prompt, goes to doCancel and leaves
        // the editor panels unchanged.
        if(Dialogs.showEnumDialog(
                this,
                "Save the new text line positions?",
                null,
                Answer.YES,
                Answer.NO,
                3).isYes()) {
            doOk();
        } else {
            doCancel();
        }
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(3,3));

        // A null layout places the labels only by their explicit position and size, so each label
        // needs setSize or it stays at zero size and does not show.
        JPanel overlay = new JPanel(null);
        overlay.add(statusLabel);
        overlay.add(versionLabel);
        overlay.setOpaque(false);

        // position labels and calculate sizes
        statusLabel.setPosition(statusLine.getTextX(), statusLine.getTextY());
        // Sized to its preferred size after the text is set, so the whole caption fits.
        statusLabel.setSize(statusLabel.getPreferredSize());
        statusLabel.setForeground(statusLine.getColor());

        versionLabel.setPosition(versionLine.getTextX(),versionLine.getTextY());
        versionLabel.setSize(versionLabel.getPreferredSize());
        versionLabel.setForeground(versionLine.getColor());

        // The image sits on the default layer, and the transparent overlay sits above it on the
        // palette layer so the labels draw on top of the image.
        layers.add(background,JLayeredPane.DEFAULT_LAYER);
        layers.add(overlay,JLayeredPane.PALETTE_LAYER);
        // The layered pane takes the image's size, so the dialog fits the image exactly.
        layers.setPreferredSize(background.getPreferredSize());

        BorderUtils.framed(layers);
        panel.add(layers,BorderLayout.CENTER);

        return panel;
    }

    @Override
    protected void doOk() {
        // Positions are copied into the spinners before super.doOk closes the dialog; cancelling
        // skips this and the panels keep their old values.
        statusLine.setTextX(statusLabel.getPositionX());
        statusLine.setTextY(statusLabel.getPositionY());
        versionLine.setTextX(versionLabel.getPositionX());
        versionLine.setTextY(versionLabel.getPositionY());
        super.doOk();
    }

    @Override
    protected String getToolTipHelpText() {
        return "You can position the selected text line on the image by dragging it with the mouse or using the cursor keys. Pressing <tt>CTRL</tt> with the cursor "
                + "keys moves the text line in larger steps.";
    }
}
