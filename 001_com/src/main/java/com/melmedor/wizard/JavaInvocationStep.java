/*
 * Extends the Java invocation settings panel with a single check box that turns bundling of the
 * launcher runtime on or off. The box follows the parent's cycle: createComponents builds it,
 * addVmParameterSection places it under the VM parameter section with a help text, and
 * loadSettings and saveSettings copy its state from and to getSettings().isBundlingEnabled.
 */
package com.melmedor.wizard;

import com.welneria.internal.gui.ComponentUtils;
import com.melmedor.config.ProjectSettings;
import com.melmedor.ui.config.JavaInvocationConfigPanel;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class JavaInvocationStep extends JavaInvocationConfigPanel {

    /**
     * Set as the check box's component name, so code that finds components by name can reach it.
     */
    public static final String BUNDLE_RUNTIME_CHECK_BOX_NAME = "bundleRuntimeCheckBox";

    private JCheckBox bundleRuntimeCheckBox;

    public JavaInvocationStep(WizardFrame wizardFrame) {
        super(wizardFrame);
        // The overrides below read bundleRuntimeCheckBox, so createComponents must run before
        // addVmParameterSection, loadSettings or saveSettings.
        init();
    }

    @Override
    protected void loadSettings() {
        // The parent loads its own fields first; the box state is then taken from the same
        // settings object.
        super.loadSettings();
        bundleRuntimeCheckBox.setSelected(getSettings().isBundlingEnabled());
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // Written after the parent's save, so the bundling flag is stored last.
        getSettings().setBundlingEnabled(bundleRuntimeCheckBox.isSelected());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        bundleRuntimeCheckBox = new JCheckBox("Bundle launcher runtime");
        bundleRuntimeCheckBox.setName(BUNDLE_RUNTIME_CHECK_BOX_NAME);
    }

    @Override
    protected void addVmParameterSection(JPanel panel) {
        super.addVmParameterSection(panel);
        // The help text is HTML with paragraph and teletype tags, and names the mode
        // ProjectSettings.EMBED in quotes.
        ComponentUtils.addWithHelp(bundleRuntimeCheckBox, "newline, spanx", panel, "The launcher needs a runtime JAR file which is automatically added to the executable and extracted to a temporary directory at runtime." +
                "<p>If you deselect this option, no files will be extracted at runtime, but you then have to distribute the runtime file <tt>exe4jlib.jar</tt>" +
                " and add it to the classpath or module path above.</p>" +
                "<p>Note that if you selected the " + ProjectSettings.EMBED + " mode on the \"Executable info\" step of the wizard, there will be still JAR files extracted to the temporary directory.</p>");
    }
}
