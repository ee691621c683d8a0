/*
 * Says whether IDs are shown, with fixed never and always options and the ID color.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.UiConstants;

import java.awt.Color;

public interface ShowIdsOption {
    ShowIdsOption NEVER_SHOW_IDS = () -> false;
    ShowIdsOption ALWAYS_SHOW_IDS = () -> true;

    Color ID_COLOR = UiConstants.SECONDARY_FOREGROUND;

    boolean isShowIds();
}
