/*
 * Settings page that hosts a LookAndFeelSettingsPanel for the installer's look-and-feel config. It
 * reloads the panel on enable changes and checks that the config is complete before the superclass
 * validation runs.
 */
package com.install4j.ui.config.panels;

import com.install4j.config.LookAndFeelConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.concepts.InstallerStep;
import com.install4j.ui.views.dialog.laf.LookAndFeelSettingsPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class LookAndFeelPanel extends AutoInitPage {

  public static final String TITLE = "Look & Feel";
  public static final String LOCALIZED_TITLE = InstallerStep.localize("Look & Feel");

  private static final String CONCEPT_KEY = "install4j.concepts.lookAndFeel";

  private LookAndFeelSettingsPanel lookAndFeelConfigPanel;

  public LookAndFeelPanel(MainFrame mainFrame, boolean lateInit) {
    super(mainFrame, lateInit);
  }

  @Override
  @Nls
  public String getTitle() {
    return TITLE;
  }

  @Override
  public String getViewTitle() {
    return "Look And Feel For Installer Applications";
  }

  @Override
  public String getDescription() {
    return "In this step, you can configure how windows and UI components in the installer, the uninstaller and custom installer applications look like.";
  }

  @Override
  public String getConceptId() {
    return CONCEPT_KEY;
  }

  @Override
  public boolean allBindingsValid() {
    if (!getLookAndFeelConfig().isComplete()) {
      lateInit();
      // The panel's validate gets showError as its error sink and must return false for an
      // incomplete config. A true result means the two disagree, so an IllegalStateException is
      // thrown.
      if (!lookAndFeelConfigPanel.validate(this::showError)) {
        return false;
      }
      throw new IllegalStateException("LookAndFeelConfig is not valid, but checkValid returned true");
    }
    return super.allBindingsValid();
  }

  @Override
  protected void setupScroll() {
    super.setupScroll();
    // The config is passed as a supplier, so the panel fetches the current look-and-feel config
    // each time it needs one instead of holding a single instance.
    lookAndFeelConfigPanel = new LookAndFeelSettingsPanel(getFrame(), this::getLookAndFeelConfig, this);
  }

  @Override
  protected void applyStyle() {
    super.applyStyle();
    setLayout(new MigLayout("insets 0, wrap", "[grow, fill]"));
    add(lookAndFeelConfigPanel);
  }

  @Override
  protected void onEnabledChanged(boolean enabled) {
    super.onEnabledChanged(enabled);
    // Copies the stored config into the panel's controls on every enable change.
    lookAndFeelConfigPanel.loadFromConfig();
  }

  private LookAndFeelConfig getLookAndFeelConfig() {
    return getInstallerConfig().getInstallerGuiConfig().getLookAndFeel();
  }
}
