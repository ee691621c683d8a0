package com.welneria.internal.gui.registry;

/**
 * Root node created by RegistryTreeModel; it carries no user object.
 */
public class RootNode extends RegistryNode {

}
