/*
 * URL action for the sales path whose query names the store from the global settings, encoded
 * through UrlAction.encode.
 */
package com.install4j.actions;

import com.install4j.config.GlobalSettings;

public class SalesAction extends UrlAction {
    public SalesAction(String name) {
        super(name, "sales");
    }

    @Override
    protected String getQuery() {
        return "type=sales&name=" + encode(GlobalSettings.getInstance().getStore().getName());
    }

}
