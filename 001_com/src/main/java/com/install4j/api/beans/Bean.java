package com.install4j.api.beans;

/**
 * Marker of all installer beans: actions, screens, form components, styles, groups and
 * applications. The IDE edits their properties through their bean infos.
 */
public interface Bean {
}
