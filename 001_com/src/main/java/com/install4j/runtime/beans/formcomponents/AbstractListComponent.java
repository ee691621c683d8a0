package com.install4j.runtime.beans.formcomponents;

public abstract class AbstractListComponent extends com.install4j.runtime.beans.formcomponents.LeadingLabelComponent {
}
