package com.install4j.runtime.beans.formcomponents;

public class LabelComponent extends com.install4j.runtime.beans.formcomponents.AbstractLabelWithIconComponent {
}
