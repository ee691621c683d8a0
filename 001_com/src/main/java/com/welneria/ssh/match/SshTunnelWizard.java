/*
 * Base wizard that edits a TunnelConfig in steps: the first step picks a tunnel mode, and the
 * steps after it depend on that mode. loadConfig attaches the config, fills every page, clears the
 * cancel and modified flags and restarts at the mode step. After that, any property change on the
 * config marks the wizard modified, so cancelling asks for confirmation. updateSteps rebuilds the
 * step list from the config's current mode, and the title shows the mode once one is fixed.
 * Subclasses supply the title and help texts and may allow OpenSSH mode.
 */
package com.welneria.ssh.match;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.MessageBundle;
import com.welneria.internal.wizard.PageActionHandler;
import com.welneria.internal.wizard.WizardDialog;
import com.welneria.ssh.config.TunnelConfig;
import com.welneria.ssh.config.TunnelMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nls;

public abstract class SshTunnelWizard extends WizardDialog implements PageActionHandler, PropertyChangeListener {
   public static final String WIZARD_NAME = "sshTunnelWizard";
   public static final String TUNNEL_MODE_KEY = "tunnelMode";
   public static final String DIRECT_KEY = "directConfig";
   public static final String TUNNEL_KEY = "tunnelConfig";
   public static final String OPENSSH_KEY = "openSshConfig";
   public static final String OPTIONS_KEY = "sshOptions";
   /**
    * The config being edited; it is null until loadConfig runs, and several methods check for
    * that.
    */
   private TunnelConfig config;
   /**
    * False until initialize has built the pages; updateSteps adds the pages again only after that.
    */
   private boolean initialized = false;
   private boolean cancelled = false;
   /**
    * Set by any config property change or by setModified, and cleared by loadConfig; when it is
    * true, onCancel asks before closing.
    */
   private boolean modified = false;
   private TunnelModePanel tunnelModePanel;
   private SshHostPage directPanel;
   private TunnelConfigPanel tunnelPanel;
   private OpenSshHostPage openSshPanel;
   private SshOptionsPanel optionsPanel;
   /**
    * Mode shown in the title; it stays null while no mode is fixed, and updateSteps passes that
    * null check to setTitleEnabled.
    */
   private TunnelMode tunnelMode;

   public SshTunnelWizard() {
      super(null, "");
      // tunnelMode is still null here, so the first title carries no mode.
      this.updateTitle();
   }

   @Nls
   public abstract String getTitleText();

   @Nls
   public abstract String getHelpText();

   public TunnelConfig getConfig() {
      return this.config;
   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   public void loadConfig(TunnelConfig config) {
      this.config = config;
      // modified is cleared only after every page has been populated, so property changes fired
      // while filling the pages do not count as edits.
      config.addPropertyChangeListener(this);
      this.tunnelModePanel.populate(config);
      this.directPanel.populate(config);
      this.tunnelPanel.populate(config);
      this.openSshPanel.populate(config);
      this.optionsPanel.populate(config);
      this.cancelled = false;
      this.modified = false;
      // For an unconfigured config, no mode is fixed yet.
      if (!config.isUnconfigured()) {
         this.tunnelMode = config.getTunnelMode();
      } else {
         this.tunnelMode = null;
      }

      // Steps first: the title override that reset reaches reads the second step.
      this.refreshSteps();
      this.reset();
      this.selectStep("tunnelMode");
   }

   private void updateTitle() {
      this.setWizardTitle(this.buildTitle());
   }

   @Nls
   private String buildTitle() {
      String title = SshBundle.message("edit.ssh.tunnel.title");
      // With DIRECT fixed, the title becomes the base title, then " - ", then the mode's toString.
      return this.tunnelMode == null ? title : title + " - " + this.tunnelMode;
   }

   @Override
   protected String getTitleOverride() {
      // Once a config is loaded and loading has finished, the second step's title (index 1) is
      // used, so that step must already exist.
      return this.config != null && !this.isLoading() ? this.getStepTitles().get(1) : super.getTitleOverride();
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      // Any property change on the config counts, whatever its old and new values.
      this.modified = true;
   }

   @Override
   public void onCancel() {
      // The question is asked only when there are changes; answering NO keeps the wizard open and
      // leaves cancelled unchanged.
      if (this.modified
         && AppServices.getInstance()
               .askChoice(
                  this,
                  MessageBundle.message("confirm.cancel.alert"),
                  SshBundle.message("confirm.ssh.config.cancel.message"),
                  Answer.YES,
                  Answer.NO,
                  3
               )
            == Answer.NO) {
         return;
      }

      this.cancelled = true;
      super.onCancel();
   }

   @Override
   public void setVisible(boolean visible) {
      // Detaches from the config when hidden, so later changes to the config no longer mark this
      // wizard modified.
      if (!visible && this.config != null) {
         this.config.removePropertyChangeListener(this);
      }

      super.setVisible(visible);
   }

   @Override
   protected String getHelpId() {
      return "sshTunnelWizard";
   }

   @Override
   protected void updateSteps() {
      this.updateTitle();
      this.setTitleEnabled(this.tunnelMode == null);
      this.addStep("tunnelMode", SshBundle.message("tunnel.mode.index.label"));
      // While loading, or before a config exists, only the mode step is added.
      if (!this.isLoading() && this.config != null) {
         TunnelMode mode = this.config.getTunnelMode();
         // DIRECT, MULTI_HOP and OPENSSH each add one configuration step; any other mode throws
         // with the mode's name.
         switch (mode) {
            case DIRECT:
               this.addStep("directConfig", SshBundle.message("configure.ssh.host.index.label"));
               break;
            case MULTI_HOP:
               this.addStep("tunnelConfig", SshBundle.message("configure.ssh.tunnel.index.label"));
               break;
            case OPENSSH:
               this.addStep("openSshConfig", SshBundle.message("configure.openssh.index.label"));
               break;
            default:
               throw new RuntimeException(mode.name());
         }

         // OPENSSH gets no options step, so DIRECT or MULTI_HOP configs end up with three steps
         // and OPENSSH configs with two.
         if (mode != TunnelMode.OPENSSH) {
            this.addStep("sshOptions", SshBundle.message("ssh.options.label"));
         }
      }

      // Before createPanels has run there are no pages to add; createPanels adds them the first
      // time itself.
      if (this.initialized) {
         this.addPages();
      }
   }

   @Override
   protected boolean isFinishable() {
      return true;
   }

   @Override
   protected void initialize() {
      // The base initialization runs first, and the flag is set only after the pages exist, so any
      // earlier updateSteps call skips addPages.
      super.initialize();
      this.createPanels();
      this.initialized = true;
   }

   private void createPanels() {
      // The mode page learns from the overridable allowsOpenSsh whether OpenSSH may be chosen.
      this.tunnelModePanel = new TunnelModePanel(this, this.allowsOpenSsh());
      this.directPanel = new SshHostPage(this);
      this.tunnelPanel = new TunnelConfigPanel(this);
      this.openSshPanel = new OpenSshHostPage(this);
      this.optionsPanel = new SshOptionsPanel(this);
      this.addPages();
   }

   protected boolean allowsOpenSsh() {
      return false;
   }

   private void addPages() {
      this.addPage(this.tunnelModePanel);
      this.addPage(this.directPanel);
      this.addPage(this.tunnelPanel);
      this.addPage(this.openSshPanel);
      this.addPage(this.optionsPanel);
      // Each page is registered under the same key that its step uses in updateSteps.
      this.registerPage(this.tunnelModePanel, "tunnelMode");
      this.registerPage(this.directPanel, "directConfig");
      this.registerPage(this.tunnelPanel, "tunnelConfig");
      this.registerPage(this.openSshPanel, "openSshConfig");
      this.registerPage(this.optionsPanel, "sshOptions");
   }

   @Override
   public void onPageAction(String action) {
      // tunnelMode clears the chosen mode and rebuilds the steps; defineRest takes the mode chosen
      // on the mode page, rebuilds the steps and moves to the next one; the other keys refresh the
      // visibility of their matching page.
      switch (action) {
         case "tunnelMode":
            this.tunnelMode = null;
            this.refreshSteps();
            this.tunnelModePanel.updateVisibility();
            break;
         case "defineRest":
            this.tunnelMode = this.tunnelModePanel.getSelectedMode();
            this.refreshSteps();
            this.goNext();
            break;
         case "directConfig":
            this.directPanel.updateVisibility();
            break;
         case "tunnelConfig":
            this.tunnelPanel.updateVisibility();
            break;
         case "openSshConfig":
            this.openSshPanel.updateVisibility();
            break;
         case "sshOptions":
            this.optionsPanel.updateVisibility();
      }
   }

   public void refreshOptions() {
      // Refills only the options page from the current config; the mode page calls this after it
      // changes the mode.
      this.optionsPanel.populate(this.config);
   }

   public boolean isCustomFinish() {
      return false;
   }

   /**
    * Returns null by default; TunnelConfigPanel takes the result as its extra options panel.
    */
   public ExitHostPanel getStepOverride() {
      return null;
   }

   @Override
   protected int getPreferredHeight() {
      return 550;
   }

   @Override
   protected int getPreferredWidth() {
      return 750;
   }
}
