package com.install4j.runtime.beans.formcomponents;

public class TextfieldComponent extends com.install4j.runtime.beans.formcomponents.TextComponent {
}
