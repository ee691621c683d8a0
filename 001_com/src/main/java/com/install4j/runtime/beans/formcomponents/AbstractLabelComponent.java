package com.install4j.runtime.beans.formcomponents;

public abstract class AbstractLabelComponent extends com.install4j.api.formcomponents.AbstractFormComponent {
}
