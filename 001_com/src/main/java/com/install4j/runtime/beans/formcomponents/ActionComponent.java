package com.install4j.runtime.beans.formcomponents;

public class ActionComponent extends com.install4j.api.formcomponents.AbstractFormComponent {
}
