package com.welneria.codeeditor.script.popup;

public class ListPopup {
}
