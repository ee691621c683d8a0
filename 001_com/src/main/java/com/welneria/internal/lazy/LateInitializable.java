package com.welneria.internal.lazy;

public interface LateInitializable {
}
