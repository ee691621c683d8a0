/*
 * Wizard page that only leads to customization sub-steps. It shows an explanatory label and a
 * button created for its page key that opens those sub-steps. Its static helpers build breadcrumb
 * and help paths under the page title.
 */
package com.install4j.jre.ui;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CustomizeDefaultsStep extends MediaFileEditor {
    public static final String title = "Customize project defaults";

    private final static String pageKey = CustomizeDefaultsStep.class.getName();

    private JButton categoryButton;

    /**
     * For example, breadcrumb("Launchers") returns "Customize project defaults->Launchers".
     */
    public static String breadcrumb(String stepBreadcrumb) {
        return title + "->" + stepBreadcrumb;
    }

    /**
     * For example, helpPath("topic") returns "Customize project defaults/topic".
     */
    public static String helpPath(String helpTopic) {
        return title + "/" + helpTopic;
    }

    public CustomizeDefaultsStep(MediaFileWizard wizard) {
        super(wizard, pageKey);
        initialize();
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected String getDescription() {
        return "Customize project default settings";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The button is created and labelled here so that it exists when createContentPanel adds
        // it to the panel.
        categoryButton = createSubStepButton(pageKey);
        categoryButton.setText("Choose a Customization Category");
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

        panel.add(new MultiLineLabel("Several project defaults can be customized for this media file in by " +
                "clicking on the \"Choose a customization category\" button below or choosing a sub-step " +
                "in the index on the left side."), "growx, wrap para");
        panel.add(categoryButton);

        return panel;
    }

    @Override
    public String getHelpText() {
        return "Customization categories:";
    }
}
