package com.install4j.runtime.beans.formcomponents;

public class HtmlDisplayFormComponent extends com.install4j.api.formcomponents.AbstractFormComponent {
}
