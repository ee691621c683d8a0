package com.welneria.codeeditor.completion.popup;

public class DescriptionStyler {
}
