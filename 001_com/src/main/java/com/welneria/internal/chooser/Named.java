/*
 * Display name that the chooser lists, compares, and changes through setName.
 */
package com.welneria.internal.chooser;

public interface Named {

    public String getName();

    public void setName(String name);

}
