/*
 * First screen of the JRE bundle wizard: it hides the standard header and shows only an
 * explanatory text in a single growing column.
 */
package com.install4j.jre.wizard;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.jrebundle.WizardScreen;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class WelcomePage extends WizardScreen {

    private static final String className = WelcomePage.class.getName();

    public WelcomePage(JreBundleWizard wizard) {
        super(wizard, className);
        initScreen();
    }

    @Override
    protected String getScreenTitle() {
        return "Welcome";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // headerComponent is set up by super.createComponents, so hiding it must come after that
        // call.
        headerComponent.setVisible(false);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new MigLayout("insets 0", "[grow]", ""));

        // growx lets the multi-line label take the full column width, so its text wraps to the
        // screen instead of running on in one long line.
        contentPanel.add(new MultiLineLabel("With this wizard, you can pre-create JRE bundles that can be used by install4j.\n" +
                "\n" +
                "Pre-created JRE bundles are useful if you want to bundle a JRE version that is not available from the included JDK providers, if you have already used jlink to make a runtime image or if you have to make non-standard modifications to your JRE.\n" +
                "\n" +
                "The JRE bundle wizard can only create JRE bundles for the platform you're currently running on.\n"), "growx");

        return contentPanel;
    }
}
