/*
 * Specializes ElementList for Message items, naming the container "messageSet" and its children
 * "message".
 */
package com.melmedor.b.settings;

import com.melmedor.config.TransformableConfig;
import com.melmedor.license.ElementList;

public class MessageSet extends ElementList<Message> {

    public static final String MESSAGE_SET_ELEMENT = "messageSet";

    public MessageSet(TransformableConfig root) {
        super(root);
    }

    @Override
    protected String getElementName() {
        return MESSAGE_SET_ELEMENT;
    }

    @Override
    protected String getChildName() {
        return Message.MESSAGE_ELEMENT;
    }

    protected Message createMessage() {
        return new Message(getRoot());
    }

    @Override
    protected Message createItem() {
        // New items come from createMessage, so a subclass can override that method to supply its
        // own Message type sharing this root.
        return createMessage();
    }
}
