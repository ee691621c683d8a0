package com.install4j.runtime.beans.groups;

/**
 * A group of screen or widget styles.
 */
public class StyleGroup extends Group {
}
