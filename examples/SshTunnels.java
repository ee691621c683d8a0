import com.install4j.Install4JApplication;
import com.welneria.ssh.config.TunnelConfig;
import com.welneria.ssh.match.SshTunnelWizard;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.swing.SwingUtilities;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The SSH tunnel settings (com.welneria.ssh) as a program that uses them: its wizard edits each
 * tunnel of tunnels.xml in turn (OK takes the edits, Cancel keeps the tunnel), and the tunnels are
 * written back to tunnels.xml in the work folder. Arguments: the installation folder, the work folder.
 */
public class SshTunnels {
    public static void main(String[] args) throws Exception {
        // The program the library runs in: its application services show the wizard's messages.
        Install4JApplication.openAndStart(new File(args[0], "bin"));
        Document document = new SAXBuilder().build(new File("tunnels.xml"));
        SwingUtilities.invokeAndWait(() -> {
            TunnelWizard wizard = new TunnelWizard();
            for (Element tunnel : document.getRootElement().getChildren("tunnel")) {
                TunnelConfig config = new TunnelConfig() {
                    @Override
                    protected int getDefaultPort() {
                        return 22;
                    }
                };
                config.readFrom(tunnel);
                wizard.loadConfig(config);
                wizard.setVisible(true);
                if (!wizard.isCancelled()) {
                    tunnel.removeChild("ssh");
                    config.writeTo(tunnel);
                }
                System.out.println("SshTunnels: " + tunnel.getAttributeValue("name") + (wizard.isCancelled() ? " kept: " : " edited: ") + config.getEditValue());
            }
            wizard.dispose();
        });
        File file = new File(args[1], "tunnels.xml");
        try (Writer writer = new FileWriter(file)) {
            new XMLOutputter(Format.getPrettyFormat()).output(document, writer);
        }
        System.out.println("SshTunnels: written back to " + file);
    }

    static class TunnelWizard extends SshTunnelWizard {
        TunnelWizard() {
            initialize();
        }

        @Override
        public String getTitleText() {
            return "SSH tunnel";
        }

        @Override
        public String getHelpText() {
            return "Direct SSH connection";
        }
    }
}
