package com.install4j.runtime.beans.formcomponents;

public class SpinnerComponent extends com.install4j.runtime.beans.formcomponents.TextfieldComponent {
}
