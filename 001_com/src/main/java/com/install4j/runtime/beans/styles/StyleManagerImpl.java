package com.install4j.runtime.beans.styles;

public class StyleManagerImpl implements com.install4j.api.styles.StyleManager {
}
