package com.welneria.internal.language;

public class LanguageOption {
}
