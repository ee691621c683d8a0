package com.welneria.internal.license;

import com.welneria.internal.i18n.BaseBundle;

/**
 * A link text from the licence bundle.
 */
public class Link extends BaseBundle.Entry {
    public Link(String key, String text) {
        super(key, text);
    }
}
