/*
 * Renderer for form-component entries. It returns the single shared ICON, loaded once when the
 * class initializes, for every value and bean config passed in.
 */
package com.install4j.formcomponents;

import com.install4j.Dialogs;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;

public class FormComponentItem extends ConfigItemRenderer {

    public static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("form_component.svg");

    public FormComponentItem(boolean large, ShowIdsOption showIdAt) {
		super(large, showIdAt);
    }

    @Override
	public BeanIconHolder iconFor(Object value, BeanConfig beanConfig) {
		return ICON;
	}
}
