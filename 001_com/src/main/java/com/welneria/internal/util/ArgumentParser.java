package com.welneria.internal.util;

public class ArgumentParser {
}
