package com.welneria.ssh.match;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ItemListDialog;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog that lists the OpenSSH config file paths given by the caller and marks each one that does
 * not exist on disk.
 */
public class SshConfigLocationsDialog extends ItemListDialog<String> {
   private static final int OFFSET_X = 500;
   private static final int OFFSET_Y = 500;
   private final List<Path> configFiles;

   public SshConfigLocationsDialog(Window owner, List<Path> configFiles) {
      super(owner, null, SshBundle.message("select.ssh.configuration.title"), SshBundle.message("ssh.configurations.found.label"), -500, 500);
      this.configFiles = configFiles;
      // getInfoMessage reads configFiles, so the list must be assigned before the dialog is
      // initialised.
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
      // The English text is the fallback for the "ssh.config.dialog.info" key.
      String info = SshBundle.messageWithDefault("ssh.config.dialog.info", "JProfiler parses both the OpenSSH <b>user config file</b> and the OpenSSH <b>system config file</b>, if available.\n<p>The locations of the parsed files are:</p>\n");
      // Missing files are listed with a "not found" marker
      return info + "<br/>" + BorderUtils.toHtmlList(
         this.configFiles
            .stream()
            .map(path -> path.toString() + (Files.exists(path) ? "" : " (" + SshBundle.message("not.found.label") + ")"))
            .toList()
      );
   }
}
