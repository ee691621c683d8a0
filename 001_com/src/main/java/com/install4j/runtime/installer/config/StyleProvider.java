package com.install4j.runtime.installer.config;

import com.install4j.api.styles.Style;

/**
 * The configuration of a screen style: its id and the style bean.
 */
public interface StyleProvider {
    String getStyleId();

    Style getStyle();

    StyleProvider cloneStyleProvider();
}
