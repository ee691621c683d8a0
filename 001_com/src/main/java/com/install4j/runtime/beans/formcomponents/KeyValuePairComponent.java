package com.install4j.runtime.beans.formcomponents;

public class KeyValuePairComponent extends com.install4j.runtime.beans.formcomponents.LeadingLabelComponent {
}
