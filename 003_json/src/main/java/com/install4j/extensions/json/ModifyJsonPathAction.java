/*
 * Applies one JSONPath-driven edit to each file that the install4j multi-file base action passes
 * to modifyFile, then writes the file back as UTF-8, optionally pretty printed. Each file is
 * parsed into a DocumentContext, the configured modification type selects one of six edits, and
 * any failure returns false so that file is not written. Inserted values come from literal JSON
 * text or from an installer variable, while REPLACE_VALUES computes each new value with a script.
 * The getters resolve variables or overrides on every call, so each step reads current settings.
 */
package com.install4j.extensions.json;

import com.install4j.api.Util;
import com.install4j.api.beans.PropertyLoggingInterceptor;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.context.Context;
import com.install4j.api.context.UserCanceledException;
import com.install4j.extensions.shadow.com.jayway.jsonpath.Configuration;
import com.install4j.extensions.shadow.com.jayway.jsonpath.DocumentContext;
import com.install4j.extensions.shadow.com.jayway.jsonpath.JsonPath;
import com.install4j.extensions.shadow.com.jayway.jsonpath.JsonPathException;
import com.install4j.extensions.shadow.com.jayway.jsonpath.Option;
import com.install4j.extensions.shadow.com.jayway.jsonpath.internal.JsonFormatter;
import com.install4j.runtime.beans.actions.files.AbstractModifyMultipleFilesAction;
import com.install4j.runtime.installer.helper.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Implementing PropertyLoggingInterceptor lets the action decide how the literal JSON value
 * appears when properties are logged.
 */
public class ModifyJsonPathAction extends AbstractModifyMultipleFilesAction implements PropertyLoggingInterceptor {

    /**
     * Holds the raw path; getJsonPath resolves installer variables in it each time it is read.
     */
    private String jsonPath = "";
    private boolean prettyPrint = false;
    private JsonModificationType modificationType = JsonModificationType.SET_VALUES;
    private JsonValueSource jsonValueSource = JsonValueSource.TEXT;
    private String jsonValueText = "";
    /**
     * Passed to the log filter for jsonValueText, so this flag decides how the literal value is
     * logged.
     */
    private boolean logReplacement = true;
    private String jsonValueVariableName = "";
    private String keyName = "";
    private String newKeyName = "";
    /**
     * Run once for each match in REPLACE_VALUES, with the current value as its only argument; its
     * return value replaces that value.
     */
    private ScriptProperty replaceScript;
    /**
     * When true, a file whose compact JSON is unchanged by the edit counts as a failure instead of
     * being rewritten.
     */
    private boolean failIfNoReplacement = false;

    public String getJsonPath() {
        return replaceVariables(jsonPath);
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public boolean isPrettyPrint() {
        return replaceWithTextOverride("prettyPrint", prettyPrint);
    }

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public JsonModificationType getModificationType() {
        return (JsonModificationType)replaceWithTextOverride("modificationType", modificationType, JsonModificationType.class);
    }

    public void setModificationType(JsonModificationType modificationType) {
        this.modificationType = modificationType;
    }

    public JsonValueSource getJsonValueSource() {
        return (JsonValueSource)replaceWithTextOverride("jsonValueSource", jsonValueSource, JsonValueSource.class);
    }

    public void setJsonValueSource(JsonValueSource jsonValueSource) {
        this.jsonValueSource = jsonValueSource;
    }

    public String getJsonValueText() {
        return replaceVariables(jsonValueText);
    }

    public void setJsonValueText(String jsonValueText) {
        this.jsonValueText = jsonValueText;
    }

    public boolean isLogReplacement() {
        return replaceWithTextOverride("logReplacement", logReplacement);
    }

    public void setLogReplacement(boolean logReplacement) {
        this.logReplacement = logReplacement;
    }

    public String getJsonValueVariableName() {
        return replaceVariables(jsonValueVariableName);
    }

    public void setJsonValueVariableName(String jsonValueVariableName) {
        this.jsonValueVariableName = jsonValueVariableName;
    }

    public String getKeyName() {
        return replaceVariables(keyName);
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getNewKeyName() {
        return replaceVariables(newKeyName);
    }

    public void setNewKeyName(String newKeyName) {
        this.newKeyName = newKeyName;
    }

    public ScriptProperty getReplaceScript() {
        return (ScriptProperty)replaceWithTextOverride("replaceScript", replaceScript, ScriptProperty.class);
    }

    public void setReplaceScript(ScriptProperty replaceScript) {
        this.replaceScript = replaceScript;
    }

    public boolean isFailIfNoReplacement() {
        return replaceWithTextOverride("failIfNoReplacement", failIfNoReplacement);
    }

    public void setFailIfNoReplacement(boolean failIfNoReplacement) {
        this.failIfNoReplacement = failIfNoReplacement;
    }

    @Override
    public Object getLogValueForProperty(String property, Object value) {
        // Only the jsonValueText property is named to the filter, together with the logReplacement
        // flag.
        return maybeFilterLogReplacement(property, "jsonValueText", value, isLogReplacement());
    }

    @Override
    protected boolean modifyFile(File file, Context context) throws IOException, UserCanceledException {
        // SUPPRESS_EXCEPTIONS makes the library return empty results instead of throwing for some
        // path failures; other JsonPathException cases are caught in modifyFileContent.
        DocumentContext documentContext = JsonPath.using(Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS)).parse(file);
        // Snapshot taken before the edit so the change check below compares like with like.
        String oldContent = documentContext.jsonString();
        boolean modificationSucceeded = modifyFileContent(documentContext, context);
        // A failed edit returns before any write, so the file keeps its original bytes.
        if (!modificationSucceeded) {
            return false;
        }

        String newContent = documentContext.jsonString();
        // compare before pretty printing so that formatting alone does not count as a modification
        boolean modified = !oldContent.equals(newContent);
        if (isPrettyPrint()) {
            newContent = JsonFormatter.prettyPrint(newContent);
        }

        // With the flag off, an unchanged document is still written, so pretty printing alone can
        // reformat the file; with it on, for example deleting a path that matches nothing fails
        // here.
        if (!modified && isFailIfNoReplacement()) {
            Logger.getInstance().log(this, "No modification has been made for " + file, false);
            return false;
        }

        // FileWriter truncates the file before writing. A write error is logged and reported as
        // false rather than thrown.
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            writer.write(newContent);
            return true;
        } catch (IOException e) {
            Logger.getInstance().log(this, "Could not write " + file + ": " + e.getMessage(), false);
            return false;
        }
    }

    /**
     * Dispatches on the modification type and turns any JsonPathException into a logged false.
     * This includes invalid JSON in the value text, because the library's InvalidJsonException is
     * a JsonPathException. Other exceptions propagate to the caller.
     */
    private boolean modifyFileContent(DocumentContext documentContext, Context context) throws IOException {
        try {
            JsonModificationType modificationType = getModificationType();
            switch (modificationType) {
                case SET_VALUES:
                    return setValues(documentContext, context);
                case REPLACE_VALUES:
                    return replaceValues(documentContext, context);
                case ADD_TO_ARRAYS:
                    return addToArrays(documentContext, context);
                case DELETE_VALUES:
                    return deleteValues(documentContext);
                case ADD_OR_UPDATE_KEYS:
                    return addOrUpdateKeys(documentContext, context);
                case RENAME_KEYS:
                    return renameKeys(documentContext);
                default:
                    // Reached only by a constant that none of the cases above handle.
                    throw new IllegalStateException(modificationType.toString());
            }

        } catch (JsonPathException e) {
            Logger.getInstance().log(this, "JSONPath error: " + e.getMessage(), false);
            return false;
        }
    }

    private boolean setValues(DocumentContext documentContext, Context context) throws IOException {
        // A null value means the variable held no usable JSON, so the edit is skipped and the file
        // left unwritten.
        Object value = getValue(context);
        if (value != null) {
            documentContext.set(getJsonPath(), value);
            return true;
        } else {
            return false;
        }
    }

    private boolean replaceValues(DocumentContext documentContext, Context context) throws IOException {
        try {
            // map invokes the lambda once per matched value; the lambda cannot throw checked
            // exceptions, so script failures are logged and rethrown as the private unchecked
            // JsonScriptException.
            documentContext.map(getJsonPath(), (currentValue, configuration) -> {
                try {
                    return context.runScript(getReplaceScript(), this, new Object[] {currentValue});
                } catch (Exception e) {
                    Util.printAnnotatedStackTrace(e);
                    Logger.getInstance().log(e);
                    throw new JsonScriptException();
                }
            });
            return true;
        } catch (JsonScriptException e) {
            return false;
        }
    }

    private boolean addToArrays(DocumentContext documentContext, Context context) throws IOException {
        Object value = getValue(context);
        if (value != null) {
            // add appends the value to each array the path matches.
            documentContext.add(getJsonPath(), value);
            return true;
        } else {
            return false;
        }
    }

    private boolean deleteValues(DocumentContext documentContext) throws IOException {
        // Returns true even when nothing matched; only the content comparison in modifyFile can
        // detect that no deletion happened.
        documentContext.delete(getJsonPath());
        return true;
    }

    private boolean addOrUpdateKeys(DocumentContext documentContext, Context context) throws IOException {
        Object value = getValue(context);
        if (value != null) {
            // put sets keyName to the value in each object the path matches, adding the key or
            // overwriting an existing one.
            documentContext.put(getJsonPath(), getKeyName(), value);
            return true;
        } else {
            return false;
        }
    }

    private boolean renameKeys(DocumentContext documentContext) throws IOException {
        // Renames keyName to newKeyName in each object the path matches.
        documentContext.renameKey(getJsonPath(), getKeyName(), getNewKeyName());
        return true;
    }

    @Nullable
    private Object getValue(Context context) {
        JsonValueSource jsonValueSource = getJsonValueSource();
        switch (jsonValueSource) {
            case TEXT:
                return JsonPath.parse(getJsonValueText()).json();
            case VARIABLE:
                Object variableValue = context.getVariable(getJsonValueVariableName());
                if (variableValue instanceof Map || variableValue instanceof List) {
                    return variableValue;
                } else if (variableValue instanceof String) {
                    return JsonPath.parse((String)variableValue).json();
                } else {
                    Logger.getInstance().log(this, "The variable " + getJsonValueVariableName() + " does not contain a JSON value", false);
                    return null;
                }
            default:
                throw new IllegalStateException(jsonValueSource.toString());
        }
    }

    /**
     * Carries no message; it only signals a failed script out of the map lambda to replaceValues.
     */
    private static class JsonScriptException extends RuntimeException {
    }
}
