/*
 * Defines the install and uninstall icon pairs for file beans and sets one pair on a bean info.
 * Both pairs are loaded from SVG files and tinted with palette marker colors once, when the class
 * initializes. The private constructor leaves only the static members in use.
 */
package com.install4j.runtime.beans.common;

import com.install4j.Dialogs;
import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.welneria.internal.gui.ColorPalette;

import java.awt.Color;

public class FilesBeanUtil {

    public static final Color COLOR_INSTALL = ColorPalette.INSTALL;
    public static final Color COLOR_UNINSTALL = ColorPalette.UNINSTALL;

    /**
     * Each holder comes from changeMarkerColor, which builds a new holder; the icons shared by
     * every caller are therefore the tinted pair.
     */
    public static final BeanIconHolder ICON_INSTALL = Dialogs.loadBeanIconHolder("files_install.svg").changeMarkerColor(COLOR_INSTALL);
    public static final BeanIconHolder ICON_UNINSTALL = Dialogs.loadBeanIconHolder("files_uninstall.svg").changeMarkerColor(COLOR_UNINSTALL);

    private FilesBeanUtil() {
    }

    public static void addInstallIcons(Install4JBeanInfo beanInfo) {
        BeanInfoUtil.setIcons(ICON_INSTALL, beanInfo);
    }

    public static void addUninstallIcons(Install4JBeanInfo beanInfo) {
        BeanInfoUtil.setIcons(ICON_UNINSTALL, beanInfo);
    }
}
