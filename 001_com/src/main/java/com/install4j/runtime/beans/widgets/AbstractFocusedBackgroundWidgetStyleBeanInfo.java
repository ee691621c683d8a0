package com.install4j.runtime.beans.widgets;

public abstract class AbstractFocusedBackgroundWidgetStyleBeanInfo extends com.install4j.runtime.beans.widgets.WidgetStyleBeanInfo {
}
