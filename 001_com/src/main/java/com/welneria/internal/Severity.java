package com.welneria.internal;

public class Severity {
}
