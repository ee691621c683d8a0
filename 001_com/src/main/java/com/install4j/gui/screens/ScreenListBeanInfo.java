/*
 * Configures a bean-tree chooser dialog for screens. It fixes the config type to SCREEN, supplies
 * the header text, item suffix and a label path, accepts any typed text, and renders entries with
 * a ScreenNodeRenderer.
 */
package com.install4j.gui.screens;

import com.install4j.beans.chooser.BeanTreeDialog;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;

import org.jetbrains.annotations.Nls;

public class ScreenListBeanInfo extends BeanTreeDialog {

    public static final String beaninfoPath = "/com/install4j/gui/views/installer/beaninfos/screens.mf";
    public ScreenListBeanInfo(ElementEditorPanel owner, BeanMode beanMode) {
        super(owner, ConfigType.SCREEN, beanMode, null, null);
    }

    @Override
    protected String getSelectedLabel() {
        return beaninfoPath;
    }

    @Override
    protected String getItemSuffix() {
        return "screen";
    }

    @Override
    protected boolean acceptsText(String newText) {
        // Any text is accepted, including an empty one.
        return true;
    }

    @Override
    @Nls
    protected String getHeaderText() {
        return "Available screens:";
    }

    @Override
    protected ConfigItemRenderer collectSelectedValues() {
        // A new renderer is created on each call.
        return new ScreenNodeRenderer(false, this);
    }
}
