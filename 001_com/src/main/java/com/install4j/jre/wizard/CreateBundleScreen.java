/*
 * Progress page shown while the JRE bundle is built. It owns a progress panel and wraps it in a
 * ProgressPanelCallback, which the wizard hands to the bundling task through getProgressCallback,
 * so the background build reports into this screen. Back and Next are hidden. The wizard leaves
 * the page by moving on after success or by stepping back on failure.
 */
package com.install4j.jre.wizard;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.ProgressPanel;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.jrebundle.WizardScreen;
import com.install4j.jdk.ProgressCallback;
import com.install4j.jdk.ProgressPanelCallback;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CreateBundleScreen extends WizardScreen {
    private static final String SCREEN_ID = CreateBundleScreen.class.getName();

    private JLabel waitLabel;
    private ProgressPanel progressBar;
    private ProgressCallback bundleTask;

    public CreateBundleScreen(JreBundleWizard wizard) {
        super(wizard, SCREEN_ID);

        initScreen();
    }

    public ProgressCallback getBundleTask() {
        return bundleTask;
    }

    @Override
    protected JPanel createContentPanel() {

        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

        contentPanel.add(new MultiLineLabel("Please wait while the JRE bundle is being created."), "growx, wrap para");

        contentPanel.add(progressBar, "growx");

        return contentPanel;
    }

    @Override
    protected String getScreenTitle() {
        return "Creating JRE bundle";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        waitLabel = new JLabel(" ");
        progressBar = new ProgressPanel(true);

        // The callback is created once along with the components, and the same object serves every
        // run of the wizard.
        bundleTask = new ProgressPanelCallback(progressBar);

        // Starts in the indeterminate "Preparing" state; the wizard calls startPreparing again
        // before the screen is reused.
        startPreparing();

        // Only Cancel remains, so the user cannot leave a running build with Back or Next.
        nextButton.setVisible(false);
        backButton.setVisible(false);
    }

    public void startPreparing() {
        // Also resets the status text, so a progress message from a failed run does not remain
        // when the page is shown again.
        progressBar.setStatusText("Preparing bundle ...");
        progressBar.setIndeterminate(true);
    }
}
