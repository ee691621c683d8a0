package com.install4j.api.formcomponents;

public abstract class AbstractFormComponent extends com.install4j.api.beans.AbstractBean implements com.install4j.api.formcomponents.FormComponent {
}
