/*
 * Dialog that lists the OpenSSH config files being parsed and the concrete host names found in one
 * chosen file. The constructor stores the paths and then calls initDialog; getInfoMessage reads
 * those paths to build its HTML list. setSelectedFile refills the shared list model from one file
 * and preselects the first host, and getSelectedHost reads that selection back.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ItemListDialog;

import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class SshConfigLocationsDialog extends ItemListDialog<String> {
   private static final int OFFSET_X = 500;
   private static final int OFFSET_Y = 500;
   private final List<Path> configFiles;
   /**
    * Model behind hostList; setSelectedFile clears it and refills it for each file.
    */
   private final DefaultListModel<String> hostModel = new DefaultListModel<>();
   private final JList<String> hostList = new JList<>(hostModel);

   public SshConfigLocationsDialog(Window owner, List<Path> configFiles) {
      super(owner, null, SshBundle.message("select.ssh.configuration.title"), SshBundle.message("ssh.configurations.found.label"), OFFSET_X, OFFSET_Y);
      this.configFiles = configFiles;
      this.initDialog();
   }

   @Override
   protected boolean hasHelpButton() {
      return false;
   }

   @Override
   @Nls
   @Nullable
   protected String getInfoMessage() {
      // The default text is followed by an HTML list of configFiles in their given order, and the
      // existence check runs each time the message is built.
      String info = SshBundle.messageWithDefault("ssh.config.dialog.info", "JProfiler parses both the OpenSSH <b>user config file</b> and the OpenSSH <b>system config file</b>, if available.\n<p>The locations of the parsed files are:</p>\n");
      // Missing files are listed with a "not found" marker
      return info + "<br/>" + BorderUtils.toHtmlList(
         this.configFiles
            .stream()
            .map(path -> path.toString() + (Files.exists(path) ? "" : " (" + SshBundle.message("not.found.label") + ")"))
            .toList()
      );
   }

   /** Lists the concrete hosts (Host patterns without wildcards or negation) of the OpenSSH config file. */
   public void setSelectedFile(Path file) {
      hostModel.clear();
      try {
         for (String line : Files.readAllLines(file)) {
            // Splits on runs of whitespace or '=', so "Host=a" and "Host a" both put the keyword
            // first; for example "  Host web db #x" becomes [Host, web, db, #x].
            String[] words = line.trim().split("[\\s=]+");
            // The keyword match ignores case, and a bare "Host" line with no patterns fails the
            // length check.
            if (words.length > 1 && words[0].equalsIgnoreCase("Host")) {
               // Stops at the first word that starts with '#' and treats the rest as a comment, so
               // the example above yields only web and db.
               for (int i = 1; i < words.length && !words[i].startsWith("#"); i++) {
                  // Skips patterns that contain *, ? or !; a host named on several Host lines is
                  // added once, in the order first seen.
                  if (!words[i].matches(".*[*?!].*") && !hostModel.contains(words[i])) {
                     hostModel.addElement(words[i]);
                  }
               }
            }
         }
      } catch (IOException e) {
         // an unreadable file lists no hosts
      }
      // Preselects the first host so getSelectedHost returns a value without user action; when the
      // file yields no hosts, nothing is selected.
      if (!hostModel.isEmpty()) {
         hostList.setSelectedIndex(0);
      }
   }

   @Nullable
   public String getSelectedHost() {
      return hostList.getSelectedValue();
   }

   @Override
   protected JComponent createCenterPanel() {
      // Adds a label and the scrolling host list to the base center panel, and the list takes the
      // remaining space.
      JComponent panel = super.createCenterPanel();
      panel.add(new JLabel(SshBundle.message("ssh.configurations.found.label")));
      panel.add(new BaseScrollPane(hostList), "grow, push");
      return panel;
   }
}
