package com.welneria.internal.io;

public class StreamUtils {
}
