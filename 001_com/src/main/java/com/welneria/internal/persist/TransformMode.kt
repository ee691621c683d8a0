/*
 * Picks the rewrite of ElementTransformer: FULL expands, NORMALIZE resolves references, and NONE
 * throws.
 */
package com.welneria.internal.persist

enum class TransformMode { NONE, FULL, NORMALIZE }
