package com.install4j.runtime.beans.formcomponents;

public abstract class AbstractTextAreaComponent extends com.install4j.runtime.beans.formcomponents.LeadingLabelComponent {
}
