package com.install4j.runtime.beans.formcomponents;

public abstract class AbstractLabelWithIconComponent extends com.install4j.runtime.beans.formcomponents.AbstractLabelComponent {
}
