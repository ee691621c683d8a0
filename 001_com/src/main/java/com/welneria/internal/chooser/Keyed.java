/*
 * String key by which ComboPanel and ChooserUtils.findKeyed match items.
 */
package com.welneria.internal.chooser;

public interface Keyed {

    public String getKey();
}
