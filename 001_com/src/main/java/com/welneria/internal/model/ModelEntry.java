package com.welneria.internal.model;

public interface ModelEntry {
}
