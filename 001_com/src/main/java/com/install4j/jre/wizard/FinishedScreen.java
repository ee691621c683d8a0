/*
 * Final wizard page that shows where the bundle was written and offers a link to reveal the file.
 * The path is read from the wizard each time the page is activated, because the wizard records it
 * only when the bundler reports success.
 */
package com.install4j.jre.wizard;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.LinkButton;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.TextFieldPanel;
import com.install4j.api.Util;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.jrebundle.WizardScreen;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinishedScreen extends WizardScreen {
    private static final String SCREEN_ID = FinishedScreen.class.getName();

    private TextFieldPanel pathField;

    public FinishedScreen(JreBundleWizard wizard) {
        super(wizard, SCREEN_ID);

        initScreen();
    }

    @Override
    public void activate() {
        // Refreshed on every activation so that a second run of the wizard shows the new file, not
        // the previous one.
        pathField.getTextField().setText(getWizard().getOutputPath());

        super.activate();
    }

    @Override
    protected String getScreenTitle() {
        return "JRE bundle has been created";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        // Only Finish remains visible, so the completed wizard cannot be taken back into the build
        // step.
        configureAsLastScreen();
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", ""));

        panel.add(new MultiLineLabel("The JRE bundle has been created and the .tar.gz file has been saved to"), "growx, wrap para");
        // The path sits in a text field styled as a label; activate fills in its text.
        pathField = new TextFieldPanel(false);
        BorderUtils.styleAsLabel(pathField.getTextField());
        panel.add(pathField, "growx");
        // The lambda reads the output path when clicked, so it always reveals the file from the
        // current run.
        panel.add(new LinkButton("Show file", e -> Util.showPath(getWizard().getOutputPath())));
        panel.add(new MultiLineLabel("You can now select this JRE in the \"Bundled JRE\" step in the media file wizard."), "newline para, growx");

        return panel;
    }
}
