package com.install4j.runtime.beans.formcomponents;

public class DateTextfieldComponent extends com.install4j.runtime.beans.formcomponents.FormattedTextfieldComponent {
}
