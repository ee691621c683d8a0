/*
 * Dialog that lets the user pick one of several entry types with radio buttons and edit the
 * details on a matching card. For each visible type, setupControls creates a radio button, and
 * layout building instantiates the type's EntryPanel by reflection and adds it as a card named by
 * the type's key. showDialog returns a fresh config built by the selected panel, or null on
 * cancel. loadConfig instead edits an existing config in place with the type selector hidden.
 * Every lookup goes through the shared type-to-button and type-to-panel maps.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.util.StringUtils;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.RootedConfig;
import com.melmedor.ui.variables.VariableButtonFactory;

import java.awt.CardLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public abstract class EntryTypeDialog extends BaseDialog2 {
    private VariableButtonFactory variableSupport;
    private ConfigProvider config;
    private JPanel typePanel;
    private JPanel detailPanel;
    private CardLayout cardLayout;
    /**
     * Filled by setupControls with one button per visible type; the first button added starts
     * selected because the map is still empty at that point.
     */
    private Map<EntryAction, JRadioButton> typeButtons = new HashMap<EntryAction, JRadioButton>();
    /**
     * Filled by createDetailPanel for the same visible types as typeButtons.
     */
    private Map<EntryAction, EntryPanel> typePanels = new HashMap<EntryAction, EntryPanel>();
    private ButtonGroup typeGroup = new ButtonGroup();

    public EntryTypeDialog(Window parentWindow, VariableButtonFactory variableSupport, ConfigProvider config) {
        super(parentWindow);
        init(variableSupport, config);
    }

    private void init(VariableButtonFactory variableSupport, ConfigProvider config) {
        this.variableSupport = variableSupport;
        this.config = config;
    }

    protected abstract List<? extends EntryAction> getEntryTypes();

    public RootedConfig showDialog() {
        // Panels are reused across openings, so each new entry starts from emptied fields.
        for (EntryPanel panel : typePanels.values()) panel.clear();
        clearLastBounds();
        setTitle(getTitleText());
        setVisible(true);
        // Read after setVisible returns; a cancelled dialog yields null, which
        // ConfigListEditor.doAdd skips.
        return isCanceled() ? null : buildConfig();
    }

    public void loadConfig(RootedConfig config) {
        // The type selector is hidden while editing, so the config's type cannot be switched; the
        // finally block restores it even if loading throws.
        typePanel.setVisible(false);
        try {
            // Matches only the config's exact class, not a subclass; throws RuntimeException when
            // no type fits.
            EntryAction action = typeOf(config);
            if (hasMultipleTypes()) {
                setTitle("Edit " + StringUtils.capitalizeWords(action.toString()));
            }
            typeButtons.get(action).setSelected(true);
            showSelectedCard();
            getSelectedPanel().loadConfig(config);
            afterLoad(config);
            clearLastBounds();
            setVisible(true);
            // On cancel nothing is saved, so the passed config stays unchanged.
            if (isCanceled()) return;
            getSelectedPanel().saveConfig(config);
            afterSave(config);
        } finally {
            typePanel.setVisible(hasMultipleTypes());
        }
    }

    public ConfigProvider getConfig() {
        return config;
    }

    public VariableButtonFactory getVariableSupport() {
        return variableSupport;
    }

    /**
     * setupControls must run first because createTypePanel looks buttons up in typeButtons;
     * showSelectedCard in setupComponent needs the card layout, so the center panel must exist by
     * then.
     */
    protected final void initialize() {
        setupControls();
        setupComponent();
        setupEventHandlers();
        setupAccelerators();
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        for (EntryAction action : getEntryTypes()) {
            if (!isEntryTypeVisible(action)) continue;
            // The second argument is true only for the first button added, so the first visible
            // type starts selected.
            JRadioButton button = new JRadioButton(action.toString(), typeButtons.isEmpty());
            button.addActionListener(e -> showSelectedCard());
            button.setName(action.getKey());
            typeGroup.add(button);
            typeButtons.put(action, button);
        }
    }

    protected boolean isEntryTypeVisible(EntryAction action) {
        return true;
    }

    protected JRadioButton getTypeButton(EntryAction action) {
        return typeButtons.get(action);
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        showSelectedCard();
    }

    @Override
    protected JComponent createCenterPanel() {
        // hidemode 3 lets the hidden type panel take no space, so a single-type dialog shows only
        // the detail area.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[grow, fill]"));
        buildLayout(panel);
        return panel;
    }

    protected JPanel createPanel(String title, LayoutManager layout) {
        JPanel panel = BorderUtils.createTitledPanel(title);
        if (layout != null) panel.setLayout(layout);
        return panel;
    }

    @Override
    protected void doOk() {
        // A failed validation keeps the dialog open, because super.doOk is skipped.
        if (getSelectedPanel().validateEntry()) super.doOk();
    }

    protected void buildLayout(JPanel panel) {
        panel.add(typePanel = createTypePanel());
        // hasMultipleTypes counts every listed type, including ones that isEntryTypeVisible hides.
        typePanel.setVisible(hasMultipleTypes());

        addCustomControls(panel);

        panel.add(createDetailPanel(), "growy, pushy");
    }

    private JPanel createTypePanel() {
        JPanel panel = createPanel("Entry Type", new MigLayout("insets 0, nogrid, hidemode 3", "push[]push"));
        for (EntryAction action : getEntryTypes()) {
            if (!isEntryTypeVisible(action)) continue;
            panel.add(typeButtons.get(action), getTypeConstraint(action));
        }
        return panel;
    }

    protected String getTypeConstraint(EntryAction action) {
        return null;
    }

    private JPanel createDetailPanel() {
        detailPanel = createPanel("Detail", cardLayout = new CardLayout());

        for (EntryAction action : getEntryTypes()) {
            if (!isEntryTypeVisible(action)) continue;

            EntryPanel entryPanel;
            try {
                try {
                    // Any exception from the ConfigProvider constructor, not just its absence,
                    // triggers the fallback; if the fallback fails as well, the error is rethrown
                    // wrapped in RuntimeException.
                    entryPanel = (EntryPanel) action.getPanelClass().getConstructor(ConfigProvider.class).newInstance(config);
                } catch (Exception e1) {
                    // panel classes without a ConfigProvider constructor use the no-arg one
                    entryPanel = (EntryPanel) action.getPanelClass().getDeclaredConstructor().newInstance();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Panels get this dialog so they can reach getVariableSupport and getConfig while they
            // build.
            entryPanel.buildUi(this);

            typePanels.put(action, entryPanel);
            // Cards are keyed by action.getKey(), the same key showSelectedCard uses, so names
            // must be unique within one dialog.
            detailPanel.add(entryPanel, action.getKey());
        }

        return detailPanel;
    }

    protected void addCustomControls(JPanel panel) {
    }

    protected void afterLoad(RootedConfig config) {
    }

    protected void afterSave(RootedConfig config) {
    }

    protected EntryAction getSelectedType() {
        // Throws IllegalStateException when no button is selected, e.g. when every type is hidden.
        for (Map.Entry<EntryAction, JRadioButton> entry : typeButtons.entrySet()) {
            if (entry.getValue().isSelected()) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Does nothing when the action has no button, that is, when its type is hidden.
     */
    protected void selectType(EntryAction action) {
        for (Map.Entry<EntryAction, JRadioButton> entry : typeButtons.entrySet()) {
            if (entry.getKey() == action) {
                entry.getValue().setSelected(true);
                showSelectedCard();
                return;
            }
        }
    }

    protected void setTypeEnabled(EntryAction action, boolean enabled) {
        for (Map.Entry<EntryAction, JRadioButton> entry : typeButtons.entrySet()) {
            if (entry.getKey() == action) {
                entry.getValue().setEnabled(enabled);
                return;
            }
        }
    }

    private RootedConfig buildConfig() {
        EntryPanel panel = getSelectedPanel();
        // The new config is created against the provider's base config and then filled by the same
        // saveConfig used for edits; afterSave runs just as it does after an edit.
        RootedConfig rootedConfig = panel.createConfig(config.getBaseConfig());
        panel.saveConfig(rootedConfig);

        afterSave(rootedConfig);

        return rootedConfig;
    }

    private EntryPanel getSelectedPanel() {
        EntryAction action = getSelectedType();
        return typePanels.get(action);
    }

    private boolean hasMultipleTypes() {
        return getEntryTypes().size() > 1;
    }

    private EntryAction typeOf(RootedConfig rootedConfig) {
        for (EntryAction action : getEntryTypes()) {
            if (action.getConfigClass() == rootedConfig.getClass()) return action;
        }
        throw new RuntimeException("Unknown config class " + rootedConfig.getClass().getName());
    }

    private void showSelectedCard() {
        cardLayout.show(detailPanel, getSelectedType().getKey());
    }
}
