/*
 * Extends the base variable with a ValueState that sets its Java type, and with response file
 * settings. Each setter fires notifyChanged with the old value before storing the new one.
 * readElement and writeElement add three attributes after the superclass data, with the same
 * defaults as the field initializers. getResponseFileText and resolveValue both derive their
 * output from the ValueState.
 */
package com.install4j.config.variables;

import com.melmedor.config.TransformableConfig;
import com.install4j.runtime.installer.MediaPlatformType;

import java.util.EnumSet;

import org.jdom2.Element;

/**
 * A variable with a declared value class, optionally registered for the response file together
 * with a comment.
 */
public class InstallerVariable extends Variable implements JavaTypedVariable {
    private static final String VALUE_CLASS_KEY = "valueClass";
    private static final String REGISTER_FOR_RESPONSE_FILE_KEY = "registerForResponseFile";
    private static final String RESPONSE_FILE_COMMENT_KEY = "responseFileComment";

    /**
     * These defaults serve both as the field initial values and as the defaults passed to the
     * write calls.
     */
    private static final ValueState DEFAULT_VALUE_CLASS = ValueState.UNDEFINED;
    private static final boolean DEFAULT_REGISTER = false;
    private static final String DEFAULT_COMMENT = "";

    /**
     * Despite its name this holds a ValueState, not a Class; getJavaType reads the class from it,
     * which is null for UNDEFINED.
     */
    private ValueState valueClass = DEFAULT_VALUE_CLASS;
    private boolean registerForResponseFile = DEFAULT_REGISTER;
    private String responseFileComment = DEFAULT_COMMENT;

    public InstallerVariable(TransformableConfig parentNode) {
        super(parentNode);
    }

    public ValueState getValueState() {
        return valueClass;
    }

    @Override
    public Class getJavaType() {
        return valueClass.getValueClass();
    }

    @Override
    public EnumSet<AllowedValue> getAllowedValues() {
        // Null means the special values are not restricted for this kind of variable.
        return null;
    }

    public void setValueState(ValueState valueClass) {
        notifyChanged(VALUE_CLASS_KEY, this.valueClass, valueClass);
        this.valueClass = valueClass;
    }

    public boolean isWriteToResponseFile() {
        return registerForResponseFile;
    }

    public void setWriteToResponseFile(boolean registerForResponseFile) {
        notifyChanged(REGISTER_FOR_RESPONSE_FILE_KEY, this.registerForResponseFile, registerForResponseFile);
        this.registerForResponseFile = registerForResponseFile;
    }

    public String getResponseFileComment(boolean resolve) {
        // The resolve flag is passed on to resolvePath, so callers choose between the stored text
        // and its resolved form.
        return resolvePath(this.responseFileComment, resolve);
    }

    public void setResponseFileComment(String responseFileComment) {
        notifyChanged(RESPONSE_FILE_COMMENT_KEY, this.responseFileComment, responseFileComment);
        this.responseFileComment = responseFileComment;
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // The current value class is the fallback if the attribute is absent.
        valueClass = (ValueState) readEnum(element, VALUE_CLASS_KEY, valueClass);
        // As with the value class, a missing attribute keeps the current value, which is the
        // default on a newly created variable.
        registerForResponseFile = readBoolean(element, REGISTER_FOR_RESPONSE_FILE_KEY, registerForResponseFile);
        responseFileComment = readString(element, RESPONSE_FILE_COMMENT_KEY, responseFileComment);
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // Each value is written together with the default that readElement would otherwise assume.
        writeEnum(element, VALUE_CLASS_KEY, valueClass, DEFAULT_VALUE_CLASS);
        writeBoolean(element, REGISTER_FOR_RESPONSE_FILE_KEY, registerForResponseFile, DEFAULT_REGISTER);
        writeString(element, RESPONSE_FILE_COMMENT_KEY, responseFileComment, DEFAULT_COMMENT);
    }

    /**
     * For the name "x": INTEGER gives "x$Integer", STRING_ARRAY gives "x$String[]", and STRING or
     * UNDEFINED give just "x".
     */
    public String getResponseFileText() {
        // This is the resolved qualified name followed directly by the value class's response
        // text.
        return getConfiguredName(true) + valueClass.getResponseValue();
    }

    /**
     * UNDEFINED returns null even when a value is set, so callers must handle null. Separator
     * conversion applies only to value classes that ask for it.
     */
    public String resolveValue(MediaPlatformType mediaPlatformType) {
        String value = getValue();
        if (valueClass == ValueState.UNDEFINED) {
            return null;
        } else if (valueClass.needsSeparatorConversion()) {
            return convertValue(value, mediaPlatformType);
        } else {
            return value;
        }
    }
}
