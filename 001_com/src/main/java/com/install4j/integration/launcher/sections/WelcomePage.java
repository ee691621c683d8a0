/*
 * Introductory wizard page that only displays a hint explaining what the generated snippet offers
 * compared with Runtime.exec(). It hides the back button, and the finish button stays hidden from
 * InvocationPage.
 */
package com.install4j.integration.launcher.sections;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.install4j.integration.launcher.JavaCallPage;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class WelcomePage extends InvocationPage {
    private static final String pageName = WelcomePage.class.getName();

    public WelcomePage(JavaCallPage wizard) {
        super(wizard, pageName);
        initPage();
    }

    @Override
    protected String getSubtitle() {
        return "Welcome";
    }

    @Override
    protected void createControls() {
        super.createControls();

        // The back button exists only after super.createControls, so it is hidden afterwards.
        backButton.setVisible(false);
    }

    @Override
    protected JPanel buildPanel() {
        // One growing column with no row constraints; the hint added with growx spans the full
        // column width.
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0", "[grow]", ""));

        // The result of BorderUtils.htmlList for the four strings is concatenated into the hint's
        // HTML text after the introductory sentences.
        buttonPanel.add(new HintComponent("With this wizard, you can create a code snippet that you can paste into the Java code of your own application in order to call the selected custom installer application.<br/><br/>" +
                "This has several advantages with respect to simply using <tt>Runtime.exec()</tt>:<br/><br/>" +
                BorderUtils.htmlList("It works as expected on all supported platforms, including macOS",
                        "It uses the ID of the application and not the path, so the code snippet still works when you rename the executable in your project",
                        "It allows the \"Shut down calling launcher\" action to close your application",
                        "It provides a callback to react to a shutdown of your application or an exit of the custom installer application")), "growx");

        return buttonPanel;
    }
}
