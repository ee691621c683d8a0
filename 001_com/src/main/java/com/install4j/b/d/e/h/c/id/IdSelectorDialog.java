/*
 * Tree dialog for picking a configuration component whose ID will go into a script. A caller
 * constructs it once with the main frame, then calls select with the current form components and
 * screen ID. select stores them and shows the dialog. Its canShow hook then hands them to the
 * IdTree model and preselects the project node. The result is whatever showDialog returns, cast to
 * ComponentConfig.
 */
package com.install4j.b.d.e.h.c.id;

import com.melmedor.config.RootedConfig;
import com.install4j.config.ComponentConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.ui.MainFrame;
import com.install4j.gui.tree.ConfigTreeDialog;
import com.install4j.gui.tree.ConfigTreeModel;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class IdSelectorDialog extends ConfigTreeDialog {
    private MainFrame configContext;
    private List<BeanConfig> configs;
    private String selectedId;

    public IdSelectorDialog(Window owner, MainFrame configContext) {
        super(owner);
        init(configContext);
    }

    private void init(MainFrame configContext) {
        this.configContext = configContext;
        initDialog();
    }

    /**
     * Both fields must be set before showDialog, because canShow reads them while the dialog
     * opens. If configs is null, IdTree looks the form components up from the screen with
     * selectedId instead.
     */
    public ComponentConfig select(List<BeanConfig> configs, String selectedId) {
        this.configs = configs;
        this.selectedId = selectedId;
        return (ComponentConfig) showDialog();
    }

    @Override
    protected String getToolTipHelpText() {
        return "IDs are required for certain finder methods in the context object. For example, in the following code" +
                "<p><tt>context.getFileSetById(\"756\").setSelected(false);</tt></p>" +
                "<p>the ID \"756\" is not readily available in the script. With the ID selector, you type</p>" +
                "<p><tt>context.getFileSetById(</tt></p>" +
                "<p>and then open the ID selector. You open the \"File sets\" node, and select the desired file set. When the dialog is closed with the <tt>OK</tt> button, the ID will be inserted into the edited script surrounded by quotes.</p>";
    }

    protected IdTree createIdModel() {
        return new IdTree();
    }

    @Override
    protected boolean isValidSelection(RootedConfig config) {
        // Any non-null config counts as a valid choice, whatever its type.
        return config != null;
    }

    @Override
    protected boolean canShow() {
        ((IdTree)getConfigModel()).setSource(configs, selectedId);
        // Makes the project config the starting selection each time the dialog is shown.
        selectConfig(configContext.getProject2());
        return true;
    }

    @Override
    public boolean isShowIds() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "Select ID of Configuration Component";
    }

    @Override
    protected JComponent createCenterPanel() {
        // The rows are the header label, the growing tree, the hint label and the filter row. The
        // 1-pixel gap keeps the hint close under the tree.
        JPanel panel = new JPanel(new MigLayout("insets 3", "[grow]", "[][grow]1[][]"));
        panel.add(new JLabel("Available IDs:"));
        panel.add(getScrollPane(), "grow, newline");
        JLabel infoLabel = new JLabel("Type into the tree to start quick search");
        infoLabel.setEnabled(false);
        panel.add(infoLabel, "newline");
        panel.add(new JLabel("Filter:"), "split 2, newline");
        panel.add(getFilterField(), "growx");
        return panel;
    }

    @Override
    protected int getFrameHeight() {
        return 500;
    }

    @Override
    protected int getFrameWidth() {
        return 400;
    }

    @Override
    protected ConfigTreeModel createModel() {
        return createIdModel();
    }
}
