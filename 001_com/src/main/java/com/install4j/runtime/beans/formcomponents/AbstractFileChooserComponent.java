package com.install4j.runtime.beans.formcomponents;

public abstract class AbstractFileChooserComponent extends com.install4j.runtime.beans.formcomponents.LeadingLabelComponent {
}
