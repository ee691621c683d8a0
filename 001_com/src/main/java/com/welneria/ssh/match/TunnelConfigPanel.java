/*
 * Wizard page for a multi-hop tunnel: an editable list of tunnel steps plus, when isConfigured
 * holds, an extra options panel taken from the wizard's getStepOverride. populate and applyTo move
 * the step entries, and the extra panel's values, between the page and a TunnelConfig. Validation
 * requires at least one step, valid steps, a valid extra panel if one is shown, and then the base
 * checks, in that order.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.InvalidDataHandler;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.welneria.ssh.config.TunnelConfig;

public class TunnelConfigPanel extends TunnelConfigPage {
   private static final String TUNNEL_CONFIG_KEY = "tunnelConfig";
   private TunnelStepsPanel entriesList;
   private ExitHostPanel tunnelOptionsPanel;

   public TunnelConfigPanel(SshTunnelWizard wizard) {
      super(wizard, "tunnelConfig");
      this.initialize();
   }

   @Override
   protected String getTitle() {
      return SshBundle.message("configure.ssh.tunnel.label");
   }

   @Override
   protected void createComponents() {
      super.createComponents();
      this.entriesList = new TunnelStepsPanel(this);
      // getConfig returns the wizard here; the base wizard gives null, and every use of this panel
      // below is guarded by isConfigured.
      this.tunnelOptionsPanel = this.getConfig().getStepOverride();
   }

   @Override
   protected JPanel createPanel() {
      JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
      panel.add(new JLabel(SshBundle.message("tunnel.steps.label")));
      panel.add(this.entriesList, "grow");
      if (this.isConfigured()) {
         panel.add(this.tunnelOptionsPanel, "growx");
      }

      return panel;
   }

   @Override
   protected void populate(TunnelConfig config) {
      this.entriesList.setElements(config.getEntries());
      if (this.isConfigured()) {
         this.tunnelOptionsPanel.loadFrom(config);
      }
   }

   @Override
   protected void applyTo(TunnelConfig config) {
      config.setEntries(this.entriesList.getElements());
      if (this.isConfigured()) {
         this.tunnelOptionsPanel.applyTo(config);
      }
   }

   public void showPage() {
      this.onPageAction("tunnelConfig");
   }

   @Override
   public boolean validatePage() {
      // Short-circuits in order, so only the first failing check reports; the extra panel is
      // checked only when isConfigured holds.
      return this.validateEntries() && (!this.isConfigured() || this.tunnelOptionsPanel.isValid(this)) && super.validatePage();
   }

   private boolean validateEntries() {
      if (this.entriesList.getElements().isEmpty()) {
         // When validation runs while this page is hidden, the page is shown first so the message
         // points at a visible list.
         if (!this.isShowing()) {
            this.showPage();
         }

         this.invalidData(SshBundle.message("configure.ssh.tunnel.entries.alert"), this.entriesList);
         return false;
      } else {
         // Once there is at least one entry, the steps list decides validity itself.
         return this.entriesList.validateElements();
      }
   }
}
