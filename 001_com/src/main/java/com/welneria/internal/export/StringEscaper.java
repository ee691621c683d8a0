package com.welneria.internal.export;

public class StringEscaper {
}
