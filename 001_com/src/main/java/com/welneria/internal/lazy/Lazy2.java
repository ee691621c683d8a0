package com.welneria.internal.lazy;

public class Lazy2 {
}
