package com.welneria.internal.util;

public interface HelpTextProvider {
}
