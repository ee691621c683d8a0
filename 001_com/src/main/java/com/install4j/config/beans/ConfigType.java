package com.install4j.config.beans;

import com.install4j.api.actions.Action;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.Screen;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.api.styles.Style;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.widgets.WidgetStyle;

import com.welneria.internal.classtree.ClassConstraint;
import com.welneria.internal.classtree.ClassSpec;

import java.awt.datatransfer.DataFlavor;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The kinds of bean configs in the installer tree. Each kind has a singular and a plural name, the
 * bean class it accepts and a data flavor for drag and drop.
 */
public enum ConfigType {
    APPLICATION("application", "applications", Application.class),
    SCREEN("screen", "screens", Screen.class),
    ACTION("action", "actions", Action.class),
    FORM_COMPONENT("form component", "form components", FormComponent.class),
    STYLE("style", "styles", Style.class),
    WIDGET_STYLE("widget style", "widget styles", WidgetStyle.class),
    GROUP("group", "groups", Group.class);

    private final String name;
    private final String pluralName;
    private final Class<?> beanClass;
    private final DataFlavor dataFlavor;

    ConfigType(String name, String pluralName, Class<?> beanClass) {
        this.name = name;
        this.pluralName = pluralName;
        this.beanClass = beanClass;
        dataFlavor = new DataFlavor(BeanConfig.class, name);
    }

    /**
     * Null for a flavor that belongs to no config type.
     */
    public static ConfigType forFlavor(DataFlavor flavor) {
        for (ConfigType configType : values()) {
            if (configType.dataFlavor.equals(flavor) && configType.dataFlavor.getHumanPresentableName().equals(flavor.getHumanPresentableName())) {
                return configType;
            }
        }
        return null;
    }

    public String getName(boolean plural) {
        return plural ? pluralName : name;
    }

    /**
     * Null gives the capitalized singular name, as used for titles.
     */
    public String getDisplayName(Boolean plural) {
        return plural == null ? StringUtils.capitalize(name) : getName(plural);
    }

    public String getLabel(boolean plural) {
        return StringUtils.capitalize(getName(plural));
    }

    public DataFlavor getDataFlavor() {
        return dataFlavor;
    }

    /**
     * Screens and actions of the installer and the uninstaller implement narrower interfaces.
     */
    public Class<?> getBeanClass(BeanMode mode) {
        if (this == SCREEN && mode == BeanMode.INSTALL) {
            return InstallerScreen.class;
        } else if (this == SCREEN && mode == BeanMode.UNINSTALL) {
            return UninstallerScreen.class;
        } else if (this == ACTION && mode == BeanMode.INSTALL) {
            return InstallAction.class;
        } else if (this == ACTION && mode == BeanMode.UNINSTALL) {
            return UninstallAction.class;
        }
        return beanClass;
    }

    /**
     * The manifest attribute that marks beans of this type in the bean info and extension
     * manifests, for example "Form-Component". The bean mode does not change the attribute; the
     * beans of a mode are told apart by their classes (see getBeanClass).
     */
    public String getLabelFor(BeanMode mode) {
        StringBuilder attribute = new StringBuilder();
        for (String word : name.split(" ")) {
            if (attribute.length() > 0) {
                attribute.append('-');
            }
            attribute.append(StringUtils.capitalize(word));
        }
        return attribute.toString();
    }

    /**
     * The manifest attributes read when all beans of this type are listed.
     */
    public String[] getResourceBundles() {
        return new String[]{getLabelFor(null)};
    }

    /**
     * The class or interface that custom code classes of this type implement for the bean mode.
     */
    public List<? extends ClassConstraint> getSearchClasses(BeanMode mode) {
        Class<?> type = getBeanClass(mode);
        return Collections.singletonList(ClassSpec.of(type, type.isInterface() ? ClassSpec.Kind.INTERFACE : ClassSpec.Kind.CLASS));
    }

    @Override
    public String toString() {
        return name;
    }
}
