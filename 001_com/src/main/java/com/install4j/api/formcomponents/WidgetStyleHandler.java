package com.install4j.api.formcomponents;

public interface WidgetStyleHandler {
}
