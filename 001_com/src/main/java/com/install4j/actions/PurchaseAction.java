/*
 * Hyperlink action that points at the application's order URL. Besides the link it only sets a
 * name, a cart icon and a tooltip, and opening the link is left to HyperlinkAction.
 */
package com.install4j.actions;

import com.welneria.internal.gui.HyperlinkAction;
import com.welneria.internal.gui.SvgIcon;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;

public class PurchaseAction extends HyperlinkAction {
    private static final SvgIcon icon = Dialogs.loadSvgIcon("cart.svg");

    public PurchaseAction() {
        super(Install4JApplication.ORDER_URL);
        setLocalizedName("Purchase install4j Online");
        icon.applyTo(this);
        putValue(SHORT_DESCRIPTION, "Opens a web browser with the online shop for install4j");
    }
}
