package com.welneria.internal.lazy;

public class Factory {
}
