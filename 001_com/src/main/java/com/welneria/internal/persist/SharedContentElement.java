package com.welneria.internal.persist;

public class SharedContentElement {
}
