package com.welneria.internal.html;

public class HtmlFormatter {
}
