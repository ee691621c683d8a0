package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

import java.awt.Window;

/**
 * The editor component that a property converter opens for a value.
 */
public interface PropertyCustomizer {
    void setParentWindow(Window parentWindow);

    void setValue(Object value, Bean bean);

    boolean ok();

    boolean isModified();
}
