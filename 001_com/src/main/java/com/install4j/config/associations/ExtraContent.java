package com.install4j.config.associations;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.welneria.internal.html.StringEscaper;

import java.beans.PropertyChangeListener;

import org.jdom2.CDATA;
import org.jdom2.Element;

/**
 * Text that the user adds to a generated file, such as a custom script fragment, Info.plist
 * entries or a Linux desktop file. It is stored as the text of its element.
 */
public class ExtraContent extends RootedConfig {
    private static final String CONTENT_PROPERTY = "content";

    private String content = "";

    public ExtraContent(TransformableConfig root) {
        super(root);
    }

    /**
     * With resolve, compiler variables in the text are replaced.
     */
    public String getContent(boolean resolve) {
        return resolve ? resolvePath(content, true) : content;
    }

    public void setContent(String content) {
        String oldValue = this.content;
        this.content = content == null ? "" : content;
        firePropertyChange(CONTENT_PROPERTY, oldValue, this.content);
    }

    /**
     * The text for the HTML report: "(none)" when empty, otherwise the escaped text as preformatted
     * block.
     */
    public String getHtmlDescription() {
        return content.isEmpty() ? "(none)" : "<pre>" + StringEscaper.escapeHtml(content) + "</pre>";
    }

    public void copyFrom(ExtraContent other) {
        setContent(other.content);
    }

    public void reset() {
        setContent("");
    }

    public ExtraContent copy() {
        ExtraContent copy = new ExtraContent(getRoot());
        copy.content = content;
        return copy;
    }

    public void addListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    @Override
    public void write(Element element) {
        if (!content.isEmpty()) {
            element.addContent(new CDATA(content));
        }
    }

    @Override
    public void read(Element element) {
        content = element.getText();
    }
}
