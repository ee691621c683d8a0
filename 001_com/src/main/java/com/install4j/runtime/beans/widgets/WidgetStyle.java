package com.install4j.runtime.beans.widgets;

public class WidgetStyle extends com.install4j.api.beans.AbstractBean implements com.install4j.runtime.beans.SystemLoaded {
}
