package com.welneria.internal.io.digest;

public class DigestCalculator {
}
