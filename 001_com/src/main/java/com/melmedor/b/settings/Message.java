/*
 * Pairs an id with a text and exposes them through NamedValue, so that name maps to id and value
 * maps to text. Changes made through either interface go through the setters and fire a property
 * change. It serializes as a "message" element holding id and text values.
 */
package com.melmedor.b.settings;

import com.welneria.internal.gui.property.NamedValue;
import com.melmedor.config.BundleCache;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ResourceBundle;

import org.jdom2.Element;

public class Message extends RootedConfig implements NamedValue {


    public static final String MESSAGE_ELEMENT = "message";
    public static final String ID_ELEMENT = "id";
    public static final String TEXT_ELEMENT = "text";

    private String id = "";
    private String text = "";

    public Message(TransformableConfig root) {
        super(root);
    }

    @Override
    public String getName() {
        return getId();
    }

    @Override
    public void setName(String name) {
        setId(name);
    }

    @Override
    public String getValue() {
        return getText();
    }

    @Override
    public void setValue(String value) {
        setText(value);
    }

    public String getId() {
        return id;
    }

    /** The text of this id in the default language's messages, or empty where there is none. */
    public String getDefaultText() {
        try {
            ResourceBundle messages = BundleCache.getInstance().getDefaultMessages();
            // The catch also covers an IllegalStateException thrown by getDefaultMessages itself.
            return messages.containsKey(id) ? messages.getString(id) : "";
        } catch (IllegalStateException e) {
            return "";
        }
    }

    public void setId(String id) {
        // Listeners see the field still holding the old id during the event.
        fire(ID_ELEMENT, this.id, id);

        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        fire(TEXT_ELEMENT, this.text, text);

        this.text = text;
    }

    @Override
    public void write(Element element) {
        Element messageElem = new Element(MESSAGE_ELEMENT);

        writeValue(messageElem, ID_ELEMENT, id);
        writeValue(messageElem, TEXT_ELEMENT, text);

        // read takes its values from the element it is given, so callers pass this "message"
        // element and not its parent.
        element.addContent(messageElem);
    }

    @Override
    public void read(Element element) {
        id = readValue(element, ID_ELEMENT, id);
        // Absent values keep the current fields.
        text = readValue(element, TEXT_ELEMENT, text);
    }
}
