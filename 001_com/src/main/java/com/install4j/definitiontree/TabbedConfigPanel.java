/*
 * Holds the config being edited and shows its pages as tabs. The selected tab title is stored in
 * the DefinitionPanel handler, so the same page is chosen again whenever a config is set.
 * Subclasses add pages with addTab; refresh reapplies the current config and clearConfig drops it.
 */
package com.install4j.definitiontree;

import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.TabbedPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public abstract class TabbedConfigPanel<C extends Object, T extends ConfigTreePanel> extends JPanel {
    private final static int INSET = 8;

    private final static Border TAB_BORDER = BorderUtils.createBorder(INSET, INSET, 0, INSET);

    public final static String TAB_NAME = "configPanelTab";

    private TabbedPane tabs;
    private C config;
    private DefinitionPanel<? super C,T> handler;

    /**
     * createTabs must run first, since layoutPanel and addListeners both use the tabs field it
     * fills.
     */
    public TabbedConfigPanel(DefinitionPanel<? super C,T> handler) {
        this.handler = handler;
        createTabs();
        layoutPanel();
        addListeners();
    }

    public C getConfig() {
        return config;
    }

    public DefinitionPanel<? super C,T> getHandler() {
        return handler;
    }

    public void refresh() {
        if (config!=null)
            setConfig(config);
    }

    public void setConfig(C config) {
        this.config = config;
        // This is the title last stored by onTabChanged. For example, if it is "Options" and the
        // third tab bears that title, index 2 gets selected. The loop does not stop at a match, so
        // with duplicate titles the last one wins.
        String pagePos = handler.getTitle();
        if (pagePos != null) {
            final int tabCount = tabs.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                if (tabs.getTitleAt(i).equals(pagePos))
                    tabs.setSelectedIndex(i);
            }
        }
    }

    public abstract void createContent();


    protected void createTabs() {
        tabs = new TabbedPane();
        tabs.setName(TAB_NAME);
    }

    protected void layoutPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);
        setBorder(BorderUtils.createBorder(0, 5, 0, 5));

        add(tabs, BorderLayout.CENTER);
    }

    protected void addListeners() {
        tabs.addChangeListener(e -> onTabChanged());
    }

    protected void addTab(String title, JPanel panel) {
        panel.setBorder(TAB_BORDER);
        tabs.addTab(title, panel);
    }

    public void clearConfig() {
        this.config = null;
    }

    public void applyTabStyle() {
        tabs.setOpaque(false);
        // Inside a BaseDialog the background is set to null, so the tabs take their parent's
        // background; elsewhere they get the panel background.
        tabs.setBackground(SwingUtilities.getWindowAncestor(this) instanceof BaseDialog ?
                null : BorderUtils.getPanelBackground());
    }

    protected void onTabChanged() {
        handler.setTitle(tabs.getTitleAt(tabs.getSelectedIndex()));
    }

    protected TabbedPane getTabs() {
        return tabs;
    }

    public void selectComponent(JComponent component) {
        tabs.setSelectedComponent(component);
    }
}
