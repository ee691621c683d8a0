package com.install4j.runtime.installer.frontend;

public class LayoutGroupImpl implements com.install4j.api.formcomponents.LayoutGroup {
}
