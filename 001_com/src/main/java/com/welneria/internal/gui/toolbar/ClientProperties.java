/*
 * Client-property keys that request, or suppress, a separator before a component.
 */
package com.welneria.internal.gui.toolbar;

public interface ClientProperties {
    String SPACER_PROPERTY = "spacer";
    String PREVENT_SPACER_PROPERTY = "preventSpacer";
}
