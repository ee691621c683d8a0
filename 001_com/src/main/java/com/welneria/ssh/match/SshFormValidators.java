/*
 * Static helpers for SSH host and port fields: a button that restores a default port, and checks
 * that report the first problem to an InvalidDataHandler and return false. The mode value selects
 * wording inside the messages, 0 for remote host and 1 for socks proxy, per the default patterns.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.IntegerTextField;
import com.welneria.internal.gui.InvalidDataHandler;

import javax.swing.JButton;
import javax.swing.JTextField;

public class SshFormValidators {
   public static JButton createResetButton(IntegerTextField portField, int defaultPort) {
      JButton button = new JButton(SshBundle.message("reset.default.action"));
      // The default is captured when the button is created; a defaultPort of 2222 makes a press
      // set the text to "2222".
      button.addActionListener(event -> portField.setText(String.valueOf(defaultPort)));
      return button;
   }

   public static boolean validateHostAndPort(JTextField hostField, IntegerTextField portField, ValidationMode mode, InvalidDataHandler handler) {
      // Short-circuits: an empty host stops the check before the port, so only one message
      // appears.
      return validateHost(hostField, mode, handler) && validatePort(portField, mode, handler);
   }

   public static boolean validateHost(JTextField hostField, ValidationMode mode, final InvalidDataHandler handler) {
      String host = hostField.getText().trim();
      // Because of the trim, input made only of whitespace counts as empty.
      if (host.isEmpty()) {
         handler.invalidData(SshBundle.message("enter.host.0", mode.getValue()), hostField);
         return false;
      } else {
         return true;
      }
   }

   public static boolean validatePort(IntegerTextField portField, ValidationMode mode, final InvalidDataHandler handler) {
      try {
         // " 80 " parses after trimming; empty or non-numeric text, or a number outside int range,
         // throws NumberFormatException and gets the numeric-value message.
         int port = Integer.parseInt(portField.getText().trim());
         // Accepts only TCP ports; 0 or 70000 parse but fail here with the range message.
         if (port >= 1 && port <= 65535) {
            return true;
         } else {
            handler.invalidData(
               SshBundle.lazyMessageWithDefault(
                     "enter.valid.port.value.for.0", "Please enter a value between 1 and 65535 for the\nport of the {0,choice,0#remote host|1#socks proxy}"
                  )
                  .format(mode.getValue()),
               portField
            );
            return false;
         }
      } catch (NumberFormatException e) {
         handler.invalidData(
            SshBundle.lazyMessageWithDefault(
                  "enter.numeric.port.value.for.0", "Please enter a numerical value for the\nport of the {0,choice,0#remote host|1#socks proxy}"
               )
               .format(mode.getValue()),
            portField
         );
         return false;
      }
   }

   private SshFormValidators() {
   }
}
