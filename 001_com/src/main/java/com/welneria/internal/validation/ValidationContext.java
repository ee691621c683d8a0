package com.welneria.internal.validation;

public class ValidationContext {
}
