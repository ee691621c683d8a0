package com.welneria.codeeditor.completion.popup;

public abstract class ParameterPopupBase {
}
