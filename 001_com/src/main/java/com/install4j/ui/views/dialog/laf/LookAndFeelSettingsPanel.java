/*
 * Swing panel editing a look and feel configuration. A radio group picks cross-platform, native or
 * custom; under cross-platform sit the dark-mode strategy, light and dark theme combos with their
 * custom theme fields, and a UI scaling input, while custom has a handler class field. The
 * constructor creates, lays out and wires the inputs in that order, and loadFromConfig must then
 * be called to bind them to the config from the supplier. The theme combos' enabled state follows
 * the radio choice, the strategy and the panel's own enabled flag, and validate checks the
 * free-text inputs.
 */
package com.install4j.ui.views.dialog.laf;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.HelpTextSupport;
import com.welneria.internal.gui.LayoutConstants;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableEnumComboBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.UndoableTextInput;
import com.install4j.api.laf.LookAndFeelHandler;
import com.install4j.config.LookAndFeelConfig;
import com.install4j.runtime.installer.config.laf.DarkModeStrategy;
import com.install4j.runtime.installer.config.laf.FlatLafDarkTheme;
import com.install4j.runtime.installer.config.laf.FlatLafLightTheme;
import com.install4j.runtime.installer.config.laf.LookAndFeelType;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.ValidationErrorListener;

import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class LookAndFeelSettingsPanel extends JPanel {

    /**
     * Names given via setName so these inputs can be looked up by name; the two text field names
     * are handed to the theme fields.
     */
    public static final String DARK_MODE_STRATEGY_COMBO_BOX = "darkModeStrategyComboBox";
    public static final String LIGHT_THEME_COMBO_BOX = "lightThemeComboBox";
    public static final String DARK_THEME_COMBO_BOX = "darkThemeComboBox";
    public static final String LIGHT_THEME_TEXT_FIELD = "lightThemeTextField";
    public static final String DARK_THEME_TEXT_FIELD = "darkThemeTextField";

    private UndoableEnumRadioGroup<LookAndFeelType> lookAndFeelTypeBox;
    private UndoableEnumComboBox<DarkModeStrategy> darkModeStrategyBox;
    private UndoableEnumComboBox<FlatLafLightTheme> lightThemeBox;
    private ThemeField lightThemeField;

    private UndoableEnumComboBox<FlatLafDarkTheme> darkThemeBox;
    private ThemeField darkThemeField;

    private UndoableTextInput uiScalingField;
    private LookAndFeelHandlerField lookAndFeelHandlerField;

    private MainFrame installerContext;
    /**
     * A supplier rather than a fixed config: the theme and handler fields call it on every access,
     * while loadFromConfig reads it once per call.
     */
    private Supplier<LookAndFeelConfig> configSupplier;
    /**
     * May be null; it is passed unchanged to every undoable input as its owner view.
     */
    @Nullable
    private View2 parentWindow;

    /**
     * Public so that ThemeChooserDialog can show the same download link in its hint.
     */
    public static final String themeSearchUrl = "https://plugins.jetbrains.com/search?tags=Theme";

    public LookAndFeelSettingsPanel(MainFrame installerContext, Supplier<LookAndFeelConfig> configSupplier, @Nullable View2 parentWindow) {
        this.installerContext = installerContext;
        this.configSupplier = configSupplier;
        this.parentWindow = parentWindow;

        // Order matters: layout adds the components created in initComponents, and its closing
        // updateEnabledState call reads their selections before any listener is registered.
        initComponents();
        layoutComponents();
        addListeners();
    }

    private void initComponents() {
        lookAndFeelTypeBox = new UndoableEnumRadioGroup<>(LookAndFeelType.values(), parentWindow, installerContext);
        lookAndFeelTypeBox.setLayoutConstraints("split 2");

        JRadioButton crossPlatformButton = lookAndFeelTypeBox.getButton(LookAndFeelType.CROSS_PLATFORM);
        // The dark-mode box and, further down, the scaling input are linked to the cross-platform
        // button through ComponentUtils.attachTo, which returns the component so it can be
        // assigned inline.
        darkModeStrategyBox = ComponentUtils.attachTo(new UndoableEnumComboBox<>(DarkModeStrategy.values(), parentWindow, installerContext), crossPlatformButton);
        darkModeStrategyBox.setName(DARK_MODE_STRATEGY_COMBO_BOX);

        lightThemeBox = new UndoableEnumComboBox<>(FlatLafLightTheme.values(), parentWindow, installerContext);
        lightThemeBox.setName(LIGHT_THEME_COMBO_BOX);
        // Both theme fields share the config supplier; which config property each one edits is
        // fixed by its subclass.
        lightThemeField = new LightThemeField(installerContext, parentWindow, LIGHT_THEME_TEXT_FIELD, configSupplier);

        darkThemeBox = new UndoableEnumComboBox<>(FlatLafDarkTheme.values(), parentWindow, installerContext);
        darkThemeBox.setName(DARK_THEME_COMBO_BOX);
        darkThemeField = new DarkThemeField(installerContext, parentWindow, DARK_THEME_TEXT_FIELD, configSupplier);

        uiScalingField = ComponentUtils.attachTo(new UndoableTextInput(30, parentWindow, installerContext), crossPlatformButton);
        lookAndFeelHandlerField = new LookAndFeelHandlerField(installerContext, parentWindow, configSupplier);
    }

    private LookAndFeelConfig getConfig() {
        return configSupplier.get();
    }

    private void layoutComponents() {
        // Two columns: labels go in the first and inputs in the growing second. A bare wrap starts
        // a new row after every two cells, so each label and input pair forms one row, and spanx
        // items take a whole row.
        setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        lookAndFeelTypeBox.addTo(this, LookAndFeelType.CROSS_PLATFORM, "spanx");

        // Indents the sub-option labels under their radio button by the standard gap.
        String gapLeftString = "gapleft " + LayoutConstants.GAP;

        JLabel darkModeLabel = ComponentUtils.attachTo(new JLabel(UndoSupport.subjectLabel("Dark or light mode", darkModeStrategyBox.getComponent())), darkModeStrategyBox);
        add(darkModeLabel, gapLeftString);
        add(darkModeStrategyBox);
        addThemeRow(UndoSupport.subjectLabel("Light theme", lightThemeBox.getComponent()), lightThemeBox, lightThemeField);
        addThemeRow(UndoSupport.subjectLabel("Dark theme", darkThemeBox.getComponent()), darkThemeBox, darkThemeField);

        JLabel uiScalingLabel = ComponentUtils.attachTo(new JLabel(UndoSupport.subjectLabel("UI scaling", uiScalingField)), uiScalingField);
        add(uiScalingLabel, gapLeftString);
        Box uiScalingPanel = Box.createHorizontalBox();
        uiScalingPanel.add(installerContext.createVariableButton(uiScalingField));
        uiScalingPanel.add(ComponentUtils.attachTo(new JLabel(" %"), uiScalingField));
        HelpTextSupport.addHelpText(uiScalingPanel, "split 2", this, "This setting will scale fonts and sizes of all widgets by the specified percentage." +
                "<p>On some platforms, file choosers and alerts are implemented by system dialogs. In that case," +
                "those dialogs are not scalable.</p>");

        // newline para starts the native and custom options on fresh rows with a paragraph gap,
        // separating them from the cross-platform sub-options.
        lookAndFeelTypeBox.addTo(this, LookAndFeelType.NATIVE, "spanx, newline para");

        lookAndFeelTypeBox.addTo(this, LookAndFeelType.CUSTOM, "spanx, newline para");
        JLabel lookAndFeelHandlerTextFieldLabel = ComponentUtils.attachTo(new JLabel(UndoSupport.subjectLabel("Look and Feel handler class", lookAndFeelHandlerField.getField())), lookAndFeelHandlerField.getPanel());
        add(lookAndFeelHandlerTextFieldLabel, gapLeftString);
        JRadioButton customButton = lookAndFeelTypeBox.getButton(LookAndFeelType.CUSTOM);
        HelpTextSupport.addHelpText(ComponentUtils.attachTo(lookAndFeelHandlerField.getPanel(), customButton), "growx", this,
                "Use a custom look and feel provider developed with the install4j API. Classes implementing <tt>" + LookAndFeelHandler.class.getName() + " </tt> that have been added in the \"Custom Code\" step are shown in the chooser dialog.");

        // Sets the initial enabled and visibility states from the current selections before the
        // listeners exist.
        updateEnabledState();
    }

    private void addThemeRow(String label, OptionComboBox<?> themeComboBox, ThemeField themeTextField) {
        JLabel themeLabel = ComponentUtils.attachTo(new JLabel(label), themeComboBox);
        // The theme size group gives the light and dark labels equal width, and split 3 lets the
        // combo share its cell with the components added by the following addHelpText call.
        add(themeLabel, "sgx theme, gapleft " + LayoutConstants.GAP);
        add(themeComboBox, "split 3");
        HelpTextSupport.addHelpText(ComponentUtils.attachTo(themeTextField.getPanel(), themeComboBox), "growx|", this,
                "Enter a resource path to the <tt>.json</tt> file of an IntelliJ theme in the custom code configuration or select it with the chooser button." +
                        "<p>You can download an IntelliJ theme from <a href=\"" + themeSearchUrl + "\">" + themeSearchUrl + "</a> and add the JAR file on the \"Custom Code\" step or design your own theme." +
                        "If the downloaded theme is a ZIP package, you have to extract it and add the contained JAR files.</p>");
    }

    private void addListeners() {
        // One shared listener: any change to the type, the strategy or either theme selection
        // recomputes every enabled and visibility state.
        ActionListener lflActionListener = e -> updateEnabledState();
        darkModeStrategyBox.addSelectionListener(lflActionListener);
        darkThemeBox.addSelectionListener(lflActionListener);
        lightThemeBox.addSelectionListener(lflActionListener);
        lookAndFeelTypeBox.addActionListener(lflActionListener);
    }

    /**
     * Both theme boxes are disabled unless the panel is enabled and cross-platform is selected. The
     * light box is also disabled for ALWAYS_DARK, and the dark box for ALWAYS_LIGHT.
     */
    private void updateEnabledState() {
        DarkModeStrategy darkModeStrategy = darkModeStrategyBox.getSelected();
        boolean crossPlatformSelected = isEnabled() && lookAndFeelTypeBox.isSelected(LookAndFeelType.CROSS_PLATFORM);
        lightThemeBox.setEnabled(crossPlatformSelected && darkModeStrategy != DarkModeStrategy.ALWAYS_DARK);
        darkThemeBox.setEnabled(crossPlatformSelected && darkModeStrategy != DarkModeStrategy.ALWAYS_LIGHT);

        // Visibility depends only on whether the selected theme is the custom entry, not on the
        // enabled state. For example, a custom light theme under ALWAYS_DARK leaves the light
        // combo disabled but its text field visible.
        lightThemeField.setPanelVisible(lightThemeBox.getSelected().isCustom());
        darkThemeField.setPanelVisible(darkThemeBox.getSelected().isCustom());
    }

    public void loadFromConfig() {
        LookAndFeelConfig config = getConfig();
        // These method references bind this config instance at call time, so if the supplier later
        // returns another config, this method must run again to rebind the inputs.
        lookAndFeelTypeBox.bind(config::getLookAndFeelType, config::setLookAndFeelType);
        darkModeStrategyBox.bind(config::getDarkModeStrategy, config::setDarkModeStrategy);
        lightThemeBox.bind(config::getLightTheme, config::setLightTheme);
        // The theme and handler fields bind through their own lambdas, which go back to the
        // supplier on every access.
        lightThemeField.bindValues();
        darkThemeBox.bind(config::getDarkTheme, config::setDarkTheme);
        darkThemeField.bindValues();
        uiScalingField.bind(config::getUiScalingPercentage, config::setUiScalingPercentage);
        lookAndFeelHandlerField.bindValues();
    }

    public boolean validate(ValidationErrorListener listener) {
        // && stops at the first failing check, so at most one error is reported per call, in the
        // order light theme, dark theme, handler, scaling.
        return lightThemeField.validate(listener) && darkThemeField.validate(listener) && lookAndFeelHandlerField.validate(listener) && validateUiScaling(listener);
    }

    private boolean validateUiScaling(ValidationErrorListener listener) {
        // isBlank also rejects text made only of whitespace; any other text, numeric or not,
        // passes this check.
        if (uiScalingField.getText().isBlank()) {
            listener.validationError("The UI scaling percentage must not be blank", uiScalingField);
            return false;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled() inside updateEnabledState sees the new value; the
        // theme combos take their state from there rather than directly from the argument.
        super.setEnabled(enabled);
        lookAndFeelTypeBox.setEnabled(enabled);
        updateEnabledState();
    }
}
