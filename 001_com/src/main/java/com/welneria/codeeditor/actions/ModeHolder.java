package com.welneria.codeeditor.actions;

public interface ModeHolder<M> {
}
