import com.install4j.installer.LicenseInfoPaneWrapper;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The installer runtime's part for the licence pane (004_installer): an installer screen shows the
 * pane, and its Next button validates it. Argument: the installation folder.
 */
public class LicensePane {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            LicenseInfoPaneWrapper wrapper = new LicenseInfoPaneWrapper(new File(args[0], "bin"));
            JFrame frame = new JFrame("Licence");
            JButton next = new JButton("Next");
            next.addActionListener(e -> {
                boolean valid = wrapper.validate();
                System.out.println("LicensePane: validate() returned " + valid);
                if (valid) {
                    System.exit(0);
                }
            });
            frame.add(wrapper.getLicenseInfoPane());
            frame.add(next, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
