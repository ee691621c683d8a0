package com.welneria.internal.license;

import com.welneria.internal.i18n.BaseBundle;

/**
 * A help text from the licence bundle.
 */
public class Help extends BaseBundle.Entry {
    public Help(String key, String text) {
        super(key, text);
    }
}
