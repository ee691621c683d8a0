/*
 * Lets the user pick a mode from an enum radio group and, when the default mode is selected, a JDK
 * from a combo box, with a button that opens the JDK configuration dialog. apply() loads the mode
 * from the mode holder and the JDK name from a registry renderer into the controls. save() writes
 * them back and reports whether anything changed. The constructor either builds the controls at
 * once or leaves that to a subclass, which then calls initialize() after setting its own fields.
 * Action events from the controls enable or disable the JDK controls and forward edits to the
 * modification listener.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.SettingEditor;
import com.welneria.codeeditor.actions.SettingRenderer;
import com.welneria.codeeditor.actions.ModeHolder;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.AppServices;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.util.ModificationListener;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public abstract class AbstractJdkPanel<C extends EditableSetting, M extends Enum<M>>
            extends JPanel
            implements ModeHolder<M>, ActionListener {

    /**
     * Given to the configure button with setName in createComponents, so the button can be looked
     * up by this name.
     */
    public static final String CONFIGURE_BUTTON_NAME = "configureJdkButton";
    /**
     * Given to the JDK combo with setName in createComponents.
     */
    public static final String JDK_DROP_DOWN_NAME = "jdkDropDown";

    private Window owner;
    private ComponentFactory<C> registry;
    private ModeHolder<M> modeHolder;
    private ModificationListener changeListener;
    private String helpId;
    @Localizable
    private String infoText;

    private EnumRadioButtonGroup<M> modeCombo;
    private JdkComboBox<C> jdkCombo;
    private JButton configureButton;
    /**
     * Created on the first click of the configure button and reused for every later click.
     */
    private JdkConfigDialog configDialog;

    /**
     * When initialize is false, the control fields stay null until the subclass calls
     * initialize(), and every public method dereferences them.
     */
    protected AbstractJdkPanel(Window owner, ComponentFactory<C> registry,
                               ModeHolder<M> modeHolder, ModificationListener changeListener,
                               String helpId, @Localizable String infoText,
                               boolean initialize) {
        this.owner = owner;
        this.registry = registry;
        this.modeHolder = modeHolder;
        this.changeListener = changeListener;
        this.helpId = helpId;
        this.infoText = infoText;

        if (initialize) {
            initialize();
        }
    }

    /**
     * Order matters: the components must exist before the layout adds them, and before listeners
     * are attached to them.
     */
    protected void initialize() {
        createComponents();
        layoutPanel();
        registerListeners();
    }

    // abstract methods

    protected abstract Class<M> getEnumClass();

    /**
     * Rows for the subclass's controls; layoutPanel appends one more "[]" row for the default-mode
     * button, the combo and the configure button.
     */
    protected abstract String getRowConstraints();

    /**
     * Runs during layout, before the default-mode button is added; subclasses add their other mode
     * buttons here through getModeCombo().
     */
    protected abstract void addModeControls();

    /**
     * The only mode in which the JDK combo and configure button are enabled, and in which
     * validateJdk demands a configured JDK.
     */
    protected abstract M getDefaultMode();

    // public API

    public void apply() {
        // The renderer may be null; the mode is then still loaded, but the combo keeps its current
        // contents.
        SettingRenderer renderer = registry.createRenderer();

        modeCombo.setSelected(modeHolder.getMode());
        if (renderer != null) {
            // populate treats the second argument as an id and matches it before the name.
            jdkCombo.populate(renderer.getJdkName(), renderer.getDefaultJdkName());
        }
        updateEnabled();
    }

    /**
     * Returns false without writing anything when the mode is unchanged and, if a renderer exists,
     * its JDK name equals the combo's name. For example, with an unchanged mode and a null
     * renderer, nothing is stored.
     */
    public boolean save() {
        SettingRenderer renderer = registry.createRenderer();
        M mode = modeCombo.getSelected();
        String jdkName = jdkCombo.getSelectedName();

        if (modeHolder.getMode() == mode && (renderer == null || renderer.getJdkName().equals(jdkName))) {
            return false;
        }

        modeHolder.setMode(mode);
        if (renderer != null) {
            renderer.setJdkName(jdkCombo.getSelectedJdk());
        }
        return true;
    }

    @Override
    public M getMode() {
        return modeCombo.getSelected();
    }

    @Override
    public void setMode(M mode) {
        modeCombo.setSelected(mode);
        updateEnabled();
    }

    public String getJdkName() {
        return jdkCombo.getSelectedName();
    }

    /**
     * Null when the combo shows the placeholder or an unconfigured name string.
     */
    public String getJdkId() {
        C jdk = jdkCombo.getSelectedJdk();
        return jdk != null ? jdk.getId() : null;
    }

    public void setJdk(C jdk) {
        // populate matches the id first, so the entry with this id is selected even if its name
        // differs from jdk.getName().
        jdkCombo.populate(jdk.getName(), jdk.getId());
    }

    // listeners

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the identity of the source; the mode group answers whether the source is
        // one of its buttons.
        Object source = e.getSource();
        if (source == configureButton) {
            openConfigDialog();
        } else if (modeCombo.containsSource(source)) {
            // A mode change toggles the JDK controls before the listener is told.
            updateEnabled();
            notifyModified();
        } else if (source == jdkCombo) {
            notifyModified();
        }
    }

    protected ComponentFactory<C> getRegistry() {
        return registry;
    }

    public EnumRadioButtonGroup<M> getModeCombo() {
        return modeCombo;
    }

    // layout

    private void createComponents() {
        modeCombo = new EnumRadioButtonGroup(getEnumClass().getEnumConstants());
        jdkCombo = new JdkComboBox<C>(registry);
        jdkCombo.setName(JDK_DROP_DOWN_NAME);
        configureButton = new JButton(EditorMessages.getString("configure.jdks.action"));
        configureButton.setName(CONFIGURE_BUTTON_NAME);
    }

    /**
     * Whether the panel gets the titled border with the info label.
     */
    protected boolean layoutComponents() {
        return true;
    }

    private void layoutPanel() {
        // Three columns: mode label area, a growing combo column and the button column.
        setLayout(new MigLayout("insets 0", "[][grow][]", getRowConstraints() + "[]"));

        addModeControls();

        // "newline|" is passed with the default-mode button so it starts the row that the combo
        // and configure button then share.
        modeCombo.addButton(this, getDefaultMode(), "newline|");
        add(jdkCombo, "growx");
        add(configureButton);

        // The base getInfoLabel returns null, so only subclasses that override it get an info text
        // in the border.
        if (layoutComponents()) {
            PanelStyles.applyTitledBorder(this,
                            EditorMessages.getString("jdk.for.code.editor.title"),
                            getInfoLabel());
        }
    }

    @Localizable @Nls
    protected String getInfoLabel() {
        return null;
    }

    private void registerListeners() {
        configureButton.addActionListener(this);
        modeCombo.addActionListener(this);
        jdkCombo.addActionListener(this);
    }

    /**
     * Before showing the dialog, records the JDK count, name and id, so the result can be compared
     * afterwards.
     */
    private void openConfigDialog() {
        if (configDialog == null) {
            configDialog = new JdkConfigDialog<C>(owner, registry, helpId, infoText);
        }
        SettingEditor editor = registry.createEditor();
        int currentCount = editor.getJdks().size();
        String currentName = jdkCombo.getSelectedName();
        String currentId = jdkCombo.getSelectedId();

        // The combo shows a name that matches no configured JDK; the dialog gets it and offers to
        // configure a JDK under that name when it is activated.
        if (!currentName.isEmpty() && jdkCombo.getSelectedJdk() == null) {
            configDialog.setPendingName(currentName);
        }

        configDialog.setVisible(true);

        // if user cancelled we're done
        if (configDialog.isCanceled()) {
            return;
        }

        editor.initFiles();
        String newId = jdkCombo.getSelectedId();
        List<C> newJdks = editor.getJdks();

        // When the list goes from empty to exactly one JDK, that JDK is selected. For example, 0
        // JDKs before and 1 after selects the new one even if the combo showed the placeholder.
        if (currentCount == 0 && newJdks.size() == 1) {
            newId = newJdks.getFirst().getId();
        }
        // populate matches by id first, then by name, so a renamed JDK stays selected by id, and a
        // pending name that is now configured is found by name.
        jdkCombo.populate(jdkCombo.getSelectedName(), newId);
        // Only a change of name or id against the values from before the dialog counts as a
        // modification.
        if (!currentName.equals(jdkCombo.getSelectedName()) || !currentId.equals(jdkCombo.getSelectedId())) {
            notifyModified();
        }
    }

    private void updateEnabled() {
        boolean enable = modeCombo.getSelected() == getDefaultMode();
        jdkCombo.setEnabled(enable);
        configureButton.setEnabled(enable);
    }

    private void notifyModified() {
        if (changeListener != null) {
            changeListener.modified();
        }
    }

    /**
     * Fails only in the default mode when the combo holds the placeholder or an unconfigured name;
     * it shows a warning and moves focus to the combo.
     */
    public boolean validateJdk() {
        if (modeCombo.getSelected() == getDefaultMode() && jdkCombo.getSelectedJdk() == null) {
            AppServices.getInstance().showMessage(this,
                                            EditorMessages.getString("select.jdk.alert"),
                                            null, JOptionPane.WARNING_MESSAGE);
            jdkCombo.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the combo from the registry's current list and keeps the current selection where it
     * still matches.
     */
    public void refreshJdkList() {
        jdkCombo.populate(jdkCombo.getSelectedName(), jdkCombo.getSelectedId());
    }
}
