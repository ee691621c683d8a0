/*
 * Table cell renderer that shows a HostConfig as one styled line with its address and
 * authentication details, and makes rows a little taller. Any other value is rendered by the base
 * class.
 */
package com.welneria.ssh.match;

import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Dimension;

import javax.swing.JTable;

import org.jetbrains.annotations.Nls;

import com.welneria.ssh.config.AuthType;
import com.welneria.ssh.config.HostConfig;

public class SshTableCellRenderer extends StyledTableCellRenderer {
   @Override
   public Dimension getPreferredSize() {
      Dimension preferredSize = super.getPreferredSize();
      // Adds 4 pixels to the base preferred height to give rows extra spacing.
      preferredSize.height += 4;
      return preferredSize;
   }

   @Override
   protected void customizeStyledLabel(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
      if (value instanceof HostConfig) {
         HostConfig hostConfig = (HostConfig)value;
         // Swing reuses one renderer for every cell, so the previous cell's style ranges must be
         // cleared before new text is set.
         this.clearStyleRanges();
         // Host "build" with port 22 gives "build:22"; an empty host name gives "<unset>:22".
         String address = this.valueOrUnset(hostConfig.getHostName()) + ":" + hostConfig.getPort();
         StyledLabelBuilder.setStyledText(this, SshBundle.messageHtml("ssh.to.0.label", address) + " [" + this.describeAuth(hostConfig) + "]");
      } else {
         super.customizeStyledLabel(table, value, selected, hasFocus, row, column);
      }
   }

   @Nls
   private String describeAuth(HostConfig hostConfig) {
      // Password authentication shows the user name and private-key authentication shows the key
      // file path, each under its own message key.
      AuthType authType = hostConfig.getAuthType();
      String description;
      switch (authType) {
         case PASSWORD:
            String userName = hostConfig.getUserName();
            description = SshBundle.messageHtml("user.0.label", this.valueOrUnset(userName));
            break;
         case PRIVATE_KEY:
            String keyFile = hostConfig.getKeyFile();
            description = SshBundle.messageHtml("private.key.0.label", this.valueOrUnset(keyFile));
            break;
         default:
            throw new MatchException(null, null);
      }

      return description;
   }

   private String valueOrUnset(String value) {
      // Replaces an empty string with a visible placeholder.
      return value.isEmpty() ? "<unset>" : value;
   }
}
