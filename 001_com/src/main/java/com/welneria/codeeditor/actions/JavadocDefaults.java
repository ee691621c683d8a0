package com.welneria.codeeditor.actions;

public class JavadocDefaults {
}
