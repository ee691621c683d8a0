package com.install4j.runtime.beans.formcomponents;

public class TextComponent extends com.install4j.runtime.beans.formcomponents.LeadingLabelComponent {
}
