/*
 * Settings page for the installer's auto-update descriptor, with a URL field for updates.xml, an
 * optional base URL for installers switched on by a checkbox, and an embedded options panel.
 * setupScroll creates the widgets and applyStyle lays them out. onEnabledChanged binds them to the
 * project's InstallerGuiConfig, so it relies on setupScroll having run first. allBindingsValid
 * checks the stored config, not the widgets. A missing descriptor URL while update-check actions
 * still use sys.updatesUrl, a malformed base URL and an invalid version range each show an error
 * and stop validation before the superclass checks run.
 */
package com.install4j.ui.config.panels;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.ContextHelpUtils;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableTextField;
import com.install4j.api.beans.Bean;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.runtime.beans.actions.update.CheckForUpdateAction;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.dialog.ValidationErrorListener;
import com.install4j.jre.ui.CustomizeDefaultsStep;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AutoUpdatePanel extends AutoInitPage implements ValidationErrorListener {

  public static final String TITLE = "Auto-Update Options";

  private static final String CONCEPT_KEY = "install4j.concepts.autoUpdate";

  public static final String UPDATE_DESCRIPTOR_URL_FIELD = "updateDescriptorUrlTextField";
  public static final String BASE_URL_CHECKBOX_FIELD = "baseUrlCheckbox";
  public static final String BASE_URL_FIELD = "baseUrlTextField";

  private UndoableTextField updateDescriptorUrlField;

  private UndoableCheckBox baseUrlCheckbox;
  private UndoableTextField baseUrlField;

  /**
   * Fully qualified because the embedded options panel has the same simple name as this class.
   */
  private com.install4j.autoupdate.options.AutoUpdatePanel autoUpdatePanel;

  public AutoUpdatePanel(MainFrame mainFrame, boolean lateInit) {
    super(mainFrame, lateInit);
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public String getDescription() {
    return "In this step, you can customize the update descriptor file \"updates.xml\" which is used by auto-updaters that you can add on the Screens & Actions step. Most settings can be overridden in the \"" + CustomizeDefaultsStep.breadcrumb("Auto-update options") + "\" step of the media file wizard.";
  }

  @Override
  public void validationError(String errorText, JComponent component) {
    showError("Please enter " + errorText, component);
  }

  @Override
  protected void onEnabledChanged(boolean enabled) {
    super.onEnabledChanged(enabled);
    InstallerGuiConfig updateConfig = getUpdateConfig();
    // The bindings take getter and setter references on the InstallerGuiConfig fetched at the top
    // of this method, so each enable change rebinds the fields to the config that is current then.
    updateDescriptorUrlField.bind(updateConfig::getAutoUpdateDescriptorUrl, updateConfig::setAutoUpdateDescriptorUrl);

    baseUrlCheckbox.bind(updateConfig::isUseAutoUpdateBaseUrl, updateConfig::setUseAutoUpdateBaseUrl);
    baseUrlField.bind(updateConfig::getAutoUpdateBaseUrl, updateConfig::setAutoUpdateBaseUrl);

    autoUpdatePanel.setEntry(updateConfig.getAutoUpdateOptions());
  }

  private InstallerGuiConfig getUpdateConfig() {
    return getInstallerConfig().getInstallerGuiConfig();
  }

  @Override
  public boolean allBindingsValid() {
    InstallerGuiConfig updateConfig = getUpdateConfig();
    // An empty descriptor URL is only an error if some enabled application still has a
    // Check-for-update action that uses sys.updatesUrl. Disabled applications are skipped.
    if (updateConfig.getAutoUpdateDescriptorUrl(false).isEmpty()) {
      for (ApplicationConfig applicationConfig : getInstallerConfig().getInstallerGuiConfig().getApplications()) {
        // Because && short-circuits, the screens are scanned only when the startup screen's
        // actions pass, so at most one error is shown. checkActionUpdateUrls shows that error
        // itself.
        if (applicationConfig.isEnabled() && !(checkActionUpdateUrls(applicationConfig.getStartupScreen().getActions()) && checkActionUpdateUrls(applicationConfig.getScreens()))) {
          return false;
        }
      }
    }

    if (updateConfig.isUseAutoUpdateBaseUrl()) {
      String baseUrl = updateConfig.getAutoUpdateBaseUrl(false);
      if (baseUrl.isEmpty()) {
        // Each error path here calls lateInit before showError, which is handed a field of this
        // page.
        lateInit();
        showError("Please enter the base URL for the installers.", baseUrlField);
        return false;
      } else {
        // URLs with variable references can only be checked after the variables have been replaced
        if (!containsVariableReference(baseUrl)) {
          try {
            URL baseUrlUrl = new URI(baseUrl).toURL();
            String path = baseUrlUrl.getPath();
            if (!path.isEmpty() && !path.endsWith("/")) {
              lateInit();
              showError("Please enter a valid base URL that has a trailing \"/\" character", baseUrlField);
              return false;
            }
          } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            lateInit();
            showError("Please enter a valid base URL that starts with http:// or https://", baseUrlField);
            return false;
          }
        }

      }
    }
    // The config decides. After lateInit the embedded panel checks its input again; if it calls
    // the input valid, the two disagree, and an IllegalStateException is thrown instead of letting
    // validation pass.
    if (!updateConfig.getAutoUpdateOptions().isVersionRangeValid()) {
      lateInit();
      if (autoUpdatePanel.isInputValid()) {
        throw new IllegalStateException("Auto update panel is not invalid");
      } else {
        return false;
      }
    }

    return super.allBindingsValid();
  }

  /**
   * Depth-first walk. Screens recurse into their actions, ActionItems into their nested configs,
   * and plain actions are instantiated so their URL can be read. It returns false at the first
   * CheckForUpdateAction whose URL mentions sys.updatesUrl, after showing the error. Other config
   * types are ignored, and an empty list returns true.
   */
  private boolean checkActionUpdateUrls(List<BeanConfig> beanConfigs) {
    for (BeanConfig beanConfig : beanConfigs) {
      if (beanConfig instanceof BeanScreenConfig) {
        if (!checkActionUpdateUrls(((BeanScreenConfig) beanConfig).getActions())) {
          return false;
        }
      } else if (beanConfig instanceof ActionItem) {
        if (!checkActionUpdateUrls(((ActionItem) beanConfig).getBeanConfigs())) {
          return false;
        }
      } else if (beanConfig instanceof ActionConfig) {
        Bean b = beanConfig.getOrInstantiateBean();
        if (b instanceof CheckForUpdateAction) {
          String url = ((CheckForUpdateAction) b).getUrl();
          // A plain substring test, so any form of reference, such as ${compiler:sys.updatesUrl},
          // matches.
          if (url.contains("sys.updatesUrl")) {
            lateInit();
            showError("There are \"Check for update\" actions in your project that use the\n\nsys.updatesUrl\n\ncompiler variable. Please define the URL for updates.xml.", updateDescriptorUrlField);
            return false;
          }
        }
      }
    }
    return true;
  }

  private boolean containsVariableReference(String baseUrl) {
    // Only the "${" opener is checked, so "${compiler:x}/dl" and even "a${b" count as references
    // and skip URL validation.
    return baseUrl.contains("${");
  }

  @Override
  public String getConceptId() {
    return CONCEPT_KEY;
  }

  @Override
  protected boolean isScrollable() {
    return false;
  }

  @Override
  protected void setupScroll() {
    super.setupScroll();
    MainFrame mainFrame = getFrame();

    updateDescriptorUrlField = new UndoableTextField(this, mainFrame);
    updateDescriptorUrlField.setName(UPDATE_DESCRIPTOR_URL_FIELD);

    baseUrlCheckbox = new UndoableCheckBox("Base URL for installers:", this, mainFrame);
    baseUrlCheckbox.setName(BASE_URL_CHECKBOX_FIELD);

    baseUrlField = new UndoableTextField(this, mainFrame);
    baseUrlField.setName(BASE_URL_FIELD);
    // Ties baseUrlField's enabled state to baseUrlCheckbox.
    ComponentUtils.bindEnabled(baseUrlField, baseUrlCheckbox);

    autoUpdatePanel = new com.install4j.autoupdate.options.AutoUpdatePanel(true, this, this, this, mainFrame, this);
  }

  @Override
  protected void applyStyle() {
    super.applyStyle();
    // One filling column with wrap, so the download panel and the options panel stack on separate
    // rows in the order they are added.
    MigLayout layout = new MigLayout("insets 0, wrap", "[grow, fill]", "[][][]");
    setLayout(layout);

    add(createDownloadPanel());
    add(autoUpdatePanel);
  }

  private JPanel createDownloadPanel() {
    JPanel downloadPanel = createGroupPanel("Download Locations");
    downloadPanel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
    downloadPanel.add(new JLabel(UndoSupport.subjectLabel("URL for updates.xml", updateDescriptorUrlField)));
    String descriptorHint = "The full URL to which you will upload the generated update descriptor file <tt>updates.xml</tt>, for example <tt>https://www.server.com/download/updates.xml</tt><p>This setting sets the contents of the <tt>sys.updatesUrl</tt> compiler variable. When you insert an updater on the \"Installer->Screens &amp; actions\" step, it contains a \"Check for updates\" action that will have its \"Update descriptor URL\" property set to <tt>${compiler:sys.updatesUrl}</tt>.</p><p>Note that you do not have to name the file <tt>updates.xml</tt> on the server, it can have any name.</p>";
    ContextHelpUtils.addWithHelp(createVariableButton(updateDescriptorUrlField), "growx", downloadPanel, descriptorHint);
    // The undo subjects name these two components in undo entries. The checkbox then shares one
    // row with the base URL field and its hint.
    UndoSupport.setSubject("Base URL for installers", baseUrlField);
    UndoSupport.setSubject("Use base URL for installers", baseUrlCheckbox);
    String baseUrlHint = "The base URL setting controls how the download URL of a new installer is constructed by an auto-updater<p>By default, new installers have to be located in the same directory as the <tt>updates.xml</tt> update descriptor file. specify the base URL here.</p><p>The URL should start with <tt>http://</tt> or <tt>https://</tt> and point to a directory where the installers are located, not to a particular installer.</p><p>The configured value is returned by <tt>UpdateDescriptor#getBaseUrl()</tt>. It is not possible to set different base URLs for different media files by using a compiler variable.</p>";
    ContextHelpUtils.addWithCheckboxAndHelp(baseUrlCheckbox, createVariableButton(baseUrlField), "growx", downloadPanel, baseUrlHint);
    return downloadPanel;
  }
}
