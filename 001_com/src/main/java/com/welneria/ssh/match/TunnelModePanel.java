/*
 * First wizard page, where a radio group picks the tunnel mode. Each selection is written straight
 * into the wizard's TunnelConfig. When the mode really changes, the config's verify-hosts setting
 * is refreshed and the options page refilled; outside loading, the wizard then rebuilds its steps
 * and rechecks the current step. The DIRECT option is labelled with the wizard's help text, and
 * OPENSSH is enabled only when the wizard allows it.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.welneria.ssh.config.TunnelConfig;
import com.welneria.ssh.config.TunnelMode;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TunnelModePanel extends TunnelConfigPage {
   private static final String TUNNEL_MODE_PAGE_ID = TunnelModePanel.class.getName();
   /**
    * Fixed at construction and read by the radio group's isEnabledFor.
    */
   private final boolean openSshAllowed;
   private EnumRadioButtonGroup<TunnelMode> modeCombo;

   public TunnelModePanel(SshTunnelWizard wizard, boolean openSshAllowed) {
      super(wizard, TUNNEL_MODE_PAGE_ID);
      this.openSshAllowed = openSshAllowed;
      this.initialize();
   }

   public TunnelMode getSelectedMode() {
      return this.modeCombo.getSelectedValue();
   }

   @Override
   protected String getTitle() {
      return SshBundle.message("choose.tunnel.mode.label");
   }

   @Override
   protected void createComponents() {
      super.createComponents();
      // extraLabel comes from the base page and stays hidden on this page.
      this.extraLabel.setVisible(false);
      this.modeCombo = new EnumRadioButtonGroup<TunnelMode>(TunnelMode.values()) {
         @Override
         protected String toLabel(TunnelMode mode) {
            String label;
            switch (mode) {
               case DIRECT:
                  // DIRECT takes the subclass's help text as its label; every other mode keeps the
                  // group's default label.
                  label = TunnelModePanel.this.getConfig().getHelpText();
                  break;
               default:
                  label = super.toLabel(mode);
            }

            return label;
         }

         // The OpenSSH mode can only be chosen if the wizard allows it
         @Override
         protected boolean isEnabledFor(TunnelMode mode) {
            return mode != TunnelMode.OPENSSH || TunnelModePanel.this.openSshAllowed;
         }
      };
      this.modeCombo.addActionListener(event -> {
         SshTunnelWizard wizard = this.getConfig();
         TunnelConfig config = wizard.getConfig();
         // Compared before applyTo overwrites the config's mode, because afterwards the two would
         // always match.
         boolean modeChanged = config.getTunnelMode() != this.modeCombo.getSelectedValue();
         this.applyTo(config);
         if (modeChanged) {
            // Runs only on a real change, so selecting the same mode again keeps the current
            // verify-hosts value and the options page contents.
            config.refreshVerifyHosts();
            wizard.refreshOptions();
         }

         // While the wizard is loading, steps are not rebuilt here; loadConfig calls refreshSteps
         // itself after populating.
         if (!wizard.isLoading()) {
            wizard.refreshSteps();
            wizard.checkCurrentStep();
         }
      });
   }

   @Override
   protected JPanel createPanel() {
      JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
      panel.add(
         new HintComponent(
            SshBundle.messageWithDefault(
               "tunnel.mode.info",
               "Please choose the type of SSH connection that you want to configure.<p>The fastest and most reliable mode is the built-in SSH mode. For more complex situations, JProfiler can set up a tunnel with your locally installed OpenSSH client.</p>"
            )
         ),
         "growx, wrap para"
      );
      // Adds one radio button per TunnelMode value below the hint.
      this.modeCombo.addButtonsTo(panel);
      return panel;
   }

   @Override
   protected boolean canProceed() {
      // This page always allows moving on.
      return true;
   }

   @Override
   protected void populate(TunnelConfig config) {
      this.modeCombo.setSelectedValue(config.getTunnelMode());
   }

   @Override
   protected void applyTo(TunnelConfig config) {
      config.setTunnelMode(this.modeCombo.getSelectedValue());
   }
}
