package com.welneria.codeeditor.script.popup;

public class MemberCompletionPopup extends ListPopup {
}
