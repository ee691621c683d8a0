package com.install4j.runtime.beans.formcomponents;

public class ProgramGroupComponent extends com.install4j.runtime.beans.formcomponents.LeadingLabelComponent {
}
