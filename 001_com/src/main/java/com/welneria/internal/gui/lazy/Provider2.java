/*
 * Single-method supplier; LateInitHolder implements it by returning instantiate().
 */
package com.welneria.internal.gui.lazy;

public interface Provider2<T> {
	T provide();
}
