package com.install4j.runtime.beans.styles;

public class StyleContextImpl implements com.install4j.api.styles.StyleContext {
}
