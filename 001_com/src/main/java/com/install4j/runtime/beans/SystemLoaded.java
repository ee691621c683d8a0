package com.install4j.runtime.beans;

/**
 * Marks the beans that are part of the installer runtime, as opposed to beans from custom code.
 */
public interface SystemLoaded {
}
