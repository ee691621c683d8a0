package com.welneria.internal;

public class ServicesBase {
}
