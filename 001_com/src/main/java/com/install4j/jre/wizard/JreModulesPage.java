/*
 * Wizard screen for choosing the modules of a JRE bundle: it shows a hint text above a module
 * list. On each refresh it sets their enabled state, the hint and a default selection from two
 * wizard checks, whether the bundle file is valid and whether its directory is non-empty. The
 * selection is the module list's list of config entries, which setSelection replaces with one
 * default-modules entry of a runtime type, or with nothing.
 */
package com.install4j.jre.wizard;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.advanced.RuntimeType;
import com.install4j.jdk.JdkSelector;
import com.install4j.ui.MainFrame;
import com.install4j.jdk.selection.BaseConfigProvider;
import com.install4j.jdk.selection.ModuleList;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.jrebundle.WizardScreen;

import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JreModulesPage extends WizardScreen {

    public static final String className = JreModulesPage.class.getName();

    private ModuleList moduleList;
    private HintComponent summaryLabel;

    public JreModulesPage(JreBundleWizard wizard) {
        super(wizard, className);
        initScreen();
    }

    @Override
    protected String getScreenTitle() {
        return "Select included modules";
    }

    @Override
    public void onRefresh() {
        boolean ok = getWizard().isBundleFileValid();
        boolean nonEmpty = getWizard().isBundleDirectoryNonEmpty();
        // The list is editable only when the bundle file is valid and its directory is not empty.
        boolean enabled = ok && nonEmpty;
        moduleList.setEnabled(enabled);
        BorderUtils.setEnabledState(moduleList, enabled);
        summaryLabel.setText(getSummaryText(ok, nonEmpty));
        // Invalid bundle file: the list is cleared. Valid but empty directory: one JDK entry is
        // forced. Otherwise an empty list gets one JRE entry, and a list that has entries keeps
        // the user's choice.
        if (!ok) {
            setSelection((RuntimeType) null);
        } else if (!nonEmpty) {
            setSelection(RuntimeType.JDK);
        } else if (moduleList.getElementCount() == 0) {
            selectJreOnly();
        }
        super.onRefresh();
    }

    @NotNull
    @Localizable
    private String getSummaryText(boolean ok, boolean nonEmpty) {
        // Picks the text by the same two checks as onRefresh; the texts contain HTML tt tags for
        // tool and folder names.
        if (ok) {
            if (nonEmpty) {
                return "Modules from the selected JDK as well as external JMODs can be included in the JRE bundle.";
            } else {
                return "The selected JDK has no JMODs in its <tt>jmods</tt> folder, so the <tt>jlink</tt> tool cannot be executed. All modules from the JDK will be included and no external JMODs can be added.";
            }
        } else {
            return "Module selection is only possible for Java 9 and higher.";
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        summaryLabel = new HintComponent();
        MainFrame installerContext = getInstallerContext();
        // getJdkSourceConfig calls createBundleTask on every call instead of keeping one result,
        // so it follows the wizard's current settings.
        moduleList = new ModuleList(this, installerContext, new BaseConfigProvider() {
            @Override
            @NotNull
            public JdkSelector getJdkSourceConfig() {
                return getWizard().createBundleTask();
            }

            @Override
            public TransformableConfig getBaseConfig() {
                return installerContext.getBaseConfig();
            }
        });
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[grow]"));
        // hidemode 3 lets hidden components take no space; the hint sits above the list with an
        // unrelated gap, and the list takes the remaining height.
        contentPanel.add(summaryLabel, "growx, wrap unrel");
        contentPanel.add(moduleList, "grow, pushy");
        return contentPanel;
    }

    public void selectJreOnly() {
        setSelection(RuntimeType.JRE);
    }

    public void setSelection(@Nullable RuntimeType moduleMode) {
        if (moduleMode != null) {
            // Fully qualified because the name ModuleList is already imported for the list
            // component; the entry is one default-modules element for the project with the given
            // type.
            com.install4j.config.advanced.ModuleList.DefaultModules configEntry = new com.install4j.config.advanced.ModuleList.DefaultModules(getInstallerContext().getProject2());
            configEntry.setType(moduleMode);
            moduleList.setElements(Collections.singletonList(configEntry));
        } else {
            // null clears the selection completely.
            moduleList.setElements(Collections.emptyList());
        }
    }

    public List<RootedConfig> getSelectedModules() {
        // Returns the module list's elements as they are at the moment of the call.
        return moduleList.getElements();
    }

    private MainFrame getInstallerContext() {
        return getWizard().getProject();
    }

}
