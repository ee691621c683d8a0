/*
 * Base class for a named variable persisted as a "variable" element with a value, description,
 * category, hidden flag and separator conversion. Setters report the old and new value through
 * notifyChanged before storing. writeElement and readElement extend the base element handling with
 * these five values, each paired with its empty or false default. convertValue hands conversion of
 * a value to the stored SeparatorConversion for a given media platform.
 */
package com.install4j.config.variables;

import com.welneria.internal.gui.values.ValueHolder;
import com.welneria.internal.html.HtmlText;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ComponentConfig;
import com.install4j.runtime.installer.MediaPlatformType;

import org.jdom2.Element;

public abstract class Variable extends ComponentConfig implements ValueHolder, ValueContext {
    public static final String VARIABLE_ELEMENT = "variable";

    private static final String VALUE_KEY = "value";
    private static final String DESCRIPTION_KEY = "description";
    private static final String CATEGORY_KEY = "category";
    private static final String HIDDEN_KEY = "hidden";
    private static final String SEPARATOR_CONVERSION_KEY = "separatorConversion";

    private static final String EMPTY_VALUE = "";
    private static final String EMPTY_CATEGORY = "";
    private static final @HtmlText String EMPTY_DESCRIPTION = "";

    private static final boolean DEFAULT_HIDDEN = false;
    private static final SeparatorConversion DEFAULT_SEPARATOR_CONVERSION = SeparatorConversion.NONE;

    private String value = EMPTY_VALUE;
    private String category = EMPTY_CATEGORY;
    /**
     * Held as already-escaped HTML text, as the annotation marks, so plain text needs escaping
     * before setDescription.
     */
    private @HtmlText String description = EMPTY_DESCRIPTION;
    private boolean hidden = DEFAULT_HIDDEN;
    private SeparatorConversion separatorConversion = DEFAULT_SEPARATOR_CONVERSION;

    public Variable(TransformableConfig parentNode) {
        super(parentNode, VARIABLE_ELEMENT);
        // isPersisted is called from inside the constructor, so an override runs before subclass
        // fields are initialized and must not depend on them.
        if (isPersisted()) registerElementName(VARIABLE_ELEMENT);
    }

    protected boolean isPersisted() {
        return true;
    }

    @Override
    public String getName() {
        return getConfiguredName(false);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public @HtmlText String getDescription() {
        return description;
    }

    public void setDescription(@HtmlText String description) {
        notifyChanged(DESCRIPTION_KEY, this.description, description);
        this.description = description;
    }

    public SeparatorConversion getSeparatorConversion() {
        return separatorConversion;
    }

    public void setSeparatorConversion(SeparatorConversion separatorConversion) {
        notifyChanged(SEPARATOR_CONVERSION_KEY, this.separatorConversion, separatorConversion);
        this.separatorConversion = separatorConversion;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        notifyChanged(HIDDEN_KEY, this.hidden, hidden);
        this.hidden = hidden;
    }

    @Override
    public void setValue(String value) {
        // The old value is passed explicitly because the field is only updated after notifying.
        notifyChanged(VALUE_KEY, this.value, value);
        this.value = value;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        notifyChanged(CATEGORY_KEY, this.category, category);
        this.category = category;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeString(element, VALUE_KEY, value, EMPTY_VALUE);
        writeString(element, DESCRIPTION_KEY, description, EMPTY_DESCRIPTION);
        writeString(element, CATEGORY_KEY, category, EMPTY_CATEGORY);
        writeBoolean(element, HIDDEN_KEY, hidden, DEFAULT_HIDDEN);
        writeEnum(element, SEPARATOR_CONVERSION_KEY, separatorConversion, DEFAULT_SEPARATOR_CONVERSION);
    }

    @Override
    protected void readElement(Element node) {
        // Base values are read first; each field then passes its current value to the read helpers
        // as the fallback.
        super.readElement(node);

        value = readString(node, VALUE_KEY, value);
        description = readString(node, DESCRIPTION_KEY, description);
        category = readString(node, CATEGORY_KEY, category);
        hidden = readBoolean(node, HIDDEN_KEY, hidden);
        // The cast assumes readEnum yields a SeparatorConversion, either parsed from the element
        // or the fallback passed in.
        separatorConversion = (SeparatorConversion) readEnum(node, SEPARATOR_CONVERSION_KEY, separatorConversion);
    }

    /**
     * The value to convert is the argument, not the stored value; for example, with
     * TARGET_PLATFORM and a null platform, the argument comes back unchanged.
     */
    public String convertValue(String value, MediaPlatformType mediaPlatformType) {
        return separatorConversion.convertValue(value, mediaPlatformType);
    }
}
