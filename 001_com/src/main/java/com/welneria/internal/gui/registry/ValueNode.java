package com.welneria.internal.gui.registry;

/**
 * Selectable node whose payload the dialog returns when a selection is confirmed.
 */
public abstract class ValueNode<T> extends RegistryNode {

    public abstract T getPayload();

}
