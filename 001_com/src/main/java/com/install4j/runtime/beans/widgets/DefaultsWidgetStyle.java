package com.install4j.runtime.beans.widgets;

public class DefaultsWidgetStyle extends com.install4j.runtime.beans.widgets.WidgetStyle {
}
