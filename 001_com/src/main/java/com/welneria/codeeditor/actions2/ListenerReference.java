package com.welneria.codeeditor.actions2;

import java.lang.ref.WeakReference;

public class ListenerReference extends WeakReference<EditorAction> {
}
