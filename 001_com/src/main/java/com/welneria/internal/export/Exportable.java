package com.welneria.internal.export;

public interface Exportable {
}
