package com.install4j.runtime.beans.formcomponents;

public class FormattedTextfieldComponent extends com.install4j.runtime.beans.formcomponents.TextfieldComponent {
}
