/*
 * Extends the splash screen step with a hint, shown after the inherited content, explaining how to
 * supply an @2x high-resolution copy next to the chosen image file.
 */
package com.install4j.associations;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.melmedor.wizard.steps.SplashScreenPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import javax.swing.JPanel;

public class ImageResolutionPage extends SplashScreenPage {
    public ImageResolutionPage(LauncherWizard wizard) {
        super(wizard);
    }

    @Override
    protected void addPanelContent(JPanel jPanel) {
        super.addPanelContent(jPanel);

        HintComponent highlightComponent = new HintComponent("To add a high-resolution image, create a file with double the resolution and" +
                " an additional <tt>@2x</tt> after the name (e.g. <tt>image.png</tt> and <tt>image@2x.png</tt>) next to the selected image.");
        // The "skip" constraint leaves one layout cell empty before the hint, and the hint is
        // bound to the inherited image chooser.
        jPanel.add(BorderUtils.bindTo(highlightComponent, getImageChooser()), "skip, growx");
    }
}
