package com.melmedor.undo;

/**
 * A value kept outside any model; it serves a binding as both source and target.
 */
public class ValueHolder<T> implements ValueSource<T>, ValueTarget<T> {
  private T value;

  public ValueHolder(T value) {
    this.value = value;
  }

  @Override
  public T get(boolean flag) {
    return value;
  }

  @Override
  public void set(T value) {
    this.value = value;
  }
}
