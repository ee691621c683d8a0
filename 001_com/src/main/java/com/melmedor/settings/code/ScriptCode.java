package com.melmedor.settings.code;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * A piece of script code of a project, stored as the text of one element.
 */
public class ScriptCode extends RootedConfig {
    private static final String CODE_PROPERTY = "code";

    private final String elementName;
    private String code = "";

    public ScriptCode(TransformableConfig root, String elementName) {
        super(root);
        this.elementName = elementName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        String oldCode = this.code;
        this.code = code == null ? "" : code;
        fireStringChange(CODE_PROPERTY, oldCode, this.code);
    }

    /**
     * Appends the code to parent as an element of this config's element name.
     */
    public void writeTo(Element parent) {
        parent.addContent(new Element(elementName).setText(code));
    }

    public void readFrom(Element element) {
        code = element.getText();
    }
}
