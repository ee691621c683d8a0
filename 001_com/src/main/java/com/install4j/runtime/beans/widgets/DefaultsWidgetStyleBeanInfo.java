/*
 * Bean info for the default widget style: it binds the descriptor to DefaultsWidgetStyle and
 * overrides getDefaultsNotice with text that fits this category.
 */
package com.install4j.runtime.beans.widgets;

import com.install4j.runtime.beans.BeanInfo;
import com.welneria.internal.d.Internal;

@BeanInfo
public class DefaultsWidgetStyleBeanInfo extends AbstractFocusedBackgroundWidgetStyleBeanInfo {
    public DefaultsWidgetStyleBeanInfo() {
        super(DefaultsWidgetStyle.class);
    }

    @Override
    @Internal
    protected String getDefaultsNotice() {
      // Reverses the usual notice, because here these values are the fallback that the other
      // categories use.
      return "<p>If a property with the same name in another category is not set, this default property will be used. In this way" +
          " you don't have to set the same property value multiple times if it should be the same for all widget types.</p>";
    }
}
