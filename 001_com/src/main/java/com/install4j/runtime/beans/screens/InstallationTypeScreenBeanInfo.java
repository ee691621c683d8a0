/*
 * Describes the installation-type screen and seeds its default installation types. The constructor
 * sets the help text and puts the customizer before the properties. It registers the
 * installationTypeConfigs property with an empty name and description, and sets a default
 * condition that hides the screen in streamlined installations. initializeBean appends three
 * configs to the bean's list: Full (all components, not customizable), Standard (default
 * selection, not customizable) and Custom (default selection, customizable). Each config draws its
 * id from the project's sequence through beanConfig. setBeanConfig must therefore be called before
 * initializeBean, or createInstallationTypeConfig dereferences a null field.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.api.beaninfo.BeanInitializer;
import com.install4j.api.beaninfo.CustomizerPlacement;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanConfigAware;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.common.DescriptionUtil;
import com.install4j.runtime.beans.customizers.installationtype.InstallationTypeCustomizer;
import com.install4j.runtime.beans.screens.installationtype.ComponentsSelectionType;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.install4j.runtime.installer.frontend.Messages;

import java.util.List;

@BeanInfo
public class InstallationTypeScreenBeanInfo extends SystemScreenBeanInfo implements BeanInitializer, BeanConfigAware {

    private static final Class<InstallationTypeScreen> BEAN_CLASS = InstallationTypeScreen.class;
    private static final String PROPERTY_INSTALLATION_TYPE_CONFIGS = "installationTypeConfigs";

    /**
     * Injected through BeanConfigAware; read only in createInstallationTypeConfig, to reach the
     * project's id sequence.
     */
    private BeanConfig beanConfig;

    public InstallationTypeScreenBeanInfo() {
        super("Installation type", "A screen that displays a list of installation types that correspond to configurable set of installation components." +
                " The default types \"Full\",\"Standard\" and \"Customize\" are provided by default, with localized names and descriptions." +
                " Installation components are configured in the install4j IDE on the \"Files->Installation Components\" step" +
                "<p> The \"Installation components\" screen may be hidden by this screen, depending on the installation type selected by the user." +
                " This screen will not be shown if no installation components are defined.</p>",
                "Standard screens",
                false, false, ScreenSorter.getSortKey(BEAN_CLASS), BEAN_CLASS, InstallationTypeCustomizer.class);

        // Extra help text that explains how the customizable flag decides whether the
        // "Installation components" screen is shown.
        BeanInfoUtil.addExtraHelp(this, "<p>You can choose for each installation type if it should be customizable or not." +
                " If the installation type that is selected by the user is customizable, the \"Installation components\" screen will be shown" +
                " if present, otherwise that screen will be skipped. This condition can also be checked by inspecting the boolean value of the installer variable <tt>sys.preventComponentCustomization</tt>.</p>");

        setCustomizerPlacement(CustomizerPlacement.BEFORE_PROPERTIES);
        DescriptionUtil.initBean(this);

        // Empty display name and description. This list is edited through
        // InstallationTypeCustomizer, which setCustomizerPlacement puts before the properties.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_INSTALLATION_TYPE_CONFIGS, getBeanClass(), "", ""));
        // Sets the default condition expression to the not-streamlined check with no extra clause.
        onlyIfNotStreamlined();
    }

    @Override
    public void initializeBean(Bean bean) {
        // Adds to the bean's existing list without clearing it, so any configs already present are
        // kept ahead of the three defaults.
        final List<InstallationTypeConfig> installationTypeConfigs = getInstallationTypeConfigs(bean);
        // The order of these calls is the list order: Full, Standard, Custom. Each call consumes
        // one sequence value, in that order.
        installationTypeConfigs.add(createAllConfig());
        installationTypeConfigs.add(createStandardConfig());
        installationTypeConfigs.add(createCustomConfig());
    }

    @Override
    public void setBeanConfig(BeanConfig beanConfig) {
        this.beanConfig = beanConfig;
    }

    private List<InstallationTypeConfig> getInstallationTypeConfigs(Bean bean) {
        return ((InstallationTypeScreen) bean).getInstallationTypeConfigs();
    }

    private InstallationTypeConfig createAllConfig() {
        InstallationTypeConfig config = createInstallationTypeConfig();
        // The name and description are stored as "${i18n:...}" references built from
        // Messages.keyWithoutLeadingDot, not as fixed text.
        config.setName("${i18n:" + Messages.keyWithoutLeadingDot(".FullInstallation") + "}");
        config.setDescription("${i18n:" + Messages.keyWithoutLeadingDot(".FullInstallationDescription") + "}");
        // ALL selects every component; with userCanCustomize false, this type does not lead to the
        // components screen.
        config.setComponentsSelectionType(ComponentsSelectionType.ALL);
        config.setUserCanCustomize(false);
        return config;
    }

    private InstallationTypeConfig createStandardConfig() {
        InstallationTypeConfig config = createInstallationTypeConfig();
        config.setName("${i18n:" + Messages.keyWithoutLeadingDot(".StandardInstallation") + "}");
        config.setDescription("${i18n:" + Messages.keyWithoutLeadingDot(".StandardInstallationDescription") + "}");
        // Differs from Custom only in the customizable flag; both use the DEFAULT selection.
        config.setComponentsSelectionType(ComponentsSelectionType.DEFAULT);
        config.setUserCanCustomize(false);
        return config;
    }

    private InstallationTypeConfig createCustomConfig() {
        InstallationTypeConfig config = createInstallationTypeConfig();
        config.setName("${i18n:" + Messages.keyWithoutLeadingDot(".CustomInstallation") + "}");
        config.setDescription("${i18n:" + Messages.keyWithoutLeadingDot(".CustomInstallationDescription") + "}");
        config.setComponentsSelectionType(ComponentsSelectionType.DEFAULT);
        // The only default type with customization enabled.
        config.setUserCanCustomize(true);
        return config;
    }

    private InstallationTypeConfig createInstallationTypeConfig() {
        InstallationTypeConfig config = new InstallationTypeConfig();
        // The id is the decimal string of the next project sequence value; for example, a sequence
        // value of 42 gives the id "42".
        config.setId(String.valueOf(beanConfig.getProjectConfig().nextSequence()));
        return config;
    }
}
