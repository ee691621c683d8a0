/*
 * Rewrites an XML tree of encoded bean properties, laid out as object, void and string elements.
 * resolveElement walks the tree recursively and runs string elements through the project
 * translator. resolveObjectElement takes over four object classes: it registers external files,
 * maps File values to launcher paths, records action-list script parameters and compiles script
 * properties through the ConfigXmlWriter context. The caller owns the ScriptParameter map filled
 * for action lists, and the recursion passes it down unchanged. removeUnusedCustomIcon stands
 * apart and prunes one property.
 */
package com.install4j.compiler.params;

import com.welneria.internal.util.BeanInfoUtil;
import com.melmedor.config.TranslationException;
import com.melmedor.config.TransformableConfig.Translator;
import com.melmedor.launcher.BuildException;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beans.ActionList;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.installer.MediaInstallerConfig;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import org.jdom2.Element;
import org.jdom2.Text;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public class BeanWriter {

    private static final String STRING_TAG = "string";
    private static final String VOID_TAG = "void";
    private static final String OBJECT_TAG = "object";
    private static final String BOOLEAN_TAG = "boolean";
    private static final String CLASS_TAG = "class";
    private static final String PROPERTY_TAG = "property";

    /**
     * Selects the text of the string child of an id property; it is compiled once per writer and
     * evaluated against an ActionList object element.
     */
    private XPathExpression<Object> idPropertyPath = XPathFactory.instance().compile("void[@property='id']/string/text()");

    private ConfigXmlWriter context;

    public BeanWriter(ConfigXmlWriter context) {
        this.context = context;
    }

    /**
     * Detaches the customIconImageFiles property unless a useCustomIcon property exists whose
     * boolean child text is exactly true, so a missing or false useCustomIcon drops the files.
     */
    public void removeUnusedCustomIcon(Element beanEncoderElement) {
        Element useCustomIconElement = null;
        Element customIconImageFilesElement = null;
        for (Element child : beanEncoderElement.getChild(OBJECT_TAG).getChildren(VOID_TAG)) {
            String propertyName = child.getAttributeValue(PROPERTY_TAG);
            if ("useCustomIcon".equals(propertyName)) {
                useCustomIconElement = child;
            } else if ("customIconImageFiles".equals(propertyName)) {
                customIconImageFilesElement = child;
            }
        }
        Element booleanElement = useCustomIconElement == null ? null : useCustomIconElement.getChild(BOOLEAN_TAG);
        if (useCustomIconElement == null || booleanElement == null || !booleanElement.getText().equals("true")) {
            if (customIconImageFilesElement != null) {
                customIconImageFilesElement.detach();
            }
        }
    }

    /**
     * For each child, an object that resolveObjectElement handles is not descended into, and
     * neither is a string, whose text is translated; anything else, including unhandled objects,
     * is resolved recursively with the same arguments.
     */
    public void resolveElement(Element element, BeanConfig actionConfig, ConfigType configType, BeanMode applicationType, BeanInfo actionInfo, ComponentHolder scriptType, Map<String, ScriptParameter[]> actionListScriptParammeters, ScriptParameter[] instanceScripParameters) throws IOException, BuildException {
        Translator translator = getConfig().getRoot().getI18n();
        for (Element child : element.getChildren()) {
            if (child.getName().equals(OBJECT_TAG)) {
                if (resolveObjectElement(child, element, actionConfig, configType, applicationType, actionInfo, scriptType, actionListScriptParammeters, instanceScripParameters)) {
                    continue;
                }
            } else if (child.getName().equals(STRING_TAG)) {
                String text = child.getText();
                child.setText(translateString(text, translator, actionConfig));
                continue;
            }
            resolveElement(child, actionConfig, configType, applicationType, actionInfo, scriptType, actionListScriptParammeters, instanceScripParameters);
        }
    }

    /**
     * previousNode is the object's parent, whose property attribute names the bean property being
     * set; returning true for the four handled classes stops the caller from recursing into the
     * object.
     */
    private boolean resolveObjectElement(Element element, Element previousNode, BeanConfig actionConfig, ConfigType configType, BeanMode applicationType, BeanInfo actionInfo, ComponentHolder scriptType, Map<String, ScriptParameter[]> actionListScriptParammeters, ScriptParameter[] instanceScripParameters) throws IOException, BuildException {
        Translator translator = getConfig().getRoot().getI18n();

        String classAttributeValue = element.getAttributeValue(CLASS_TAG);
        if (ExternalFile.class.getName().equals(classAttributeValue)) {
            Element stringChild = element.getChild(STRING_TAG);
            String value = stringChild.getText();
            value = translateString(value, translator, actionConfig);
            // A value with an installer variable or an icon: reference is left alone; the string
            // child keeps its untranslated text and nothing is added.
            if (!value.contains("${installer:") && !value.startsWith("icon:")) {
                // Otherwise the first string becomes the value the context returns, and a second
                // string holds the bare file name, e.g. a translated value of /res/logo.png adds
                // logo.png.
                stringChild.setText(context.addExternalFile(value, actionConfig.getRoot()));
                Element jdomString = new Element(STRING_TAG);
                jdomString.setText(new File(value).getName());
                element.addContent(jdomString);
            }
            return true;
        }
        if (File.class.getName().equals(classAttributeValue)) {
            Element stringChild = element.getChild(STRING_TAG);
            String value = stringChild.getText();
            value = translateString(value, translator, actionConfig);
            stringChild.setText(context.getLauncherFilePath(value));
            return true;
        }
        if (ActionList.class.getName().equals(classAttributeValue)) {
            // When no id text is found nothing is recorded; the children of the action list are
            // still not resolved because true is returned.
            Object value = idPropertyPath.evaluateFirst(element);
            if (value instanceof Text) {
                PropertyDescriptor pd = BeanInfoUtil.getPropertyDescriptor(previousNode.getAttributeValue(PROPERTY_TAG), actionInfo);
                ScriptParameter[] newActionListParameters = BeanInfoUtil.getDescriptorValue(pd, "extraScriptParameters", new ScriptParameter[0], ScriptParameter[].class);
                // Keyed by the action list's id text, so a later list with the same id replaces
                // the earlier entry.
                actionListScriptParammeters.put(((Text) value).getText(), newActionListParameters);
            }
            return true;
        }
        if (ScriptProperty.class.getName().equals(classAttributeValue)) {
            Element valueChild = getPropertyStringElement(element, "value");
            assert valueChild != null;
            // The source is the text of the object's value property, translated as a script rather
            // than as plain text.
            String sourceCode = translator.translateScript(valueChild.getText());
            String propertyName = previousNode.getAttributeValue(PROPERTY_TAG);
            PropertyDescriptor pd = BeanInfoUtil.getPropertyDescriptor(propertyName, actionInfo);
            // With a descriptor, the compiled result replaces the source, using its returnType and
            // the instance parameters followed by the descriptor's scriptParameters; without one,
            // only a warning is logged and the source text stays unchanged.
            if (pd != null) {
                Class<?> resultType = BeanInfoUtil.getDescriptorValue(pd, "returnType", null, Class.class);
                ScriptParameter[] actionListParameters = BeanInfoUtil.getDescriptorValue(pd, "scriptParameters", null, ScriptParameter[].class);
                ScriptParameter[] scriptParameters = concatParameters(instanceScripParameters, actionListParameters);
                valueChild.setText(context.compileScriptSource(sourceCode, actionConfig, configType, pd.getDisplayName(), scriptType, applicationType, resultType, scriptParameters));
            } else {
                MediaSetCompiler compiler = getCompiler();
                compiler.getLogger().warning("Could not compile script property \"" + propertyName + "\" due to missing BeanInfo context.", "missingBeanInfoContext");
            }
            return true;
        }
        return false;
    }

    /**
     * Tries the project translator first; on TranslationException it retries with the action's own
     * root translator when that is a different object, and otherwise rethrows, and an exception
     * from the retry propagates.
     */
    private String translateString(String text, Translator translator, BeanConfig actionConfig) {
        try {
            return translator.translate(text);
        } catch (TranslationException e) {
            // fall back to the translator of the action's own configuration
            Translator configTranslator = actionConfig.getRoot().getI18n();
            if (configTranslator != translator) {
                return configTranslator.translate(text);
            }
            throw e;
        }
    }

    /**
     * If either array is null the other is returned as it is, and both null gives null; otherwise
     * instance parameters come first, e.g. [a] and [b, c] give [a, b, c].
     */
    private ScriptParameter[] concatParameters(ScriptParameter[] instanceScripParameters, ScriptParameter[] actionListParameters) {
        if (instanceScripParameters == null) {
            return actionListParameters;
        }
        if (actionListParameters == null) {
            return instanceScripParameters;
        }
        return Stream.concat(Arrays.stream(instanceScripParameters), Arrays.stream(actionListParameters)).toArray(ScriptParameter[]::new);
    }

    /**
     * Returns the string child of the first void child whose property attribute equals the name,
     * or null when none matches or that child has no string element.
     */
    private Element getPropertyStringElement(Element element, String propertyName) {
        for (Element voidElement : element.getChildren(VOID_TAG)) {
            String property = voidElement.getAttributeValue(PROPERTY_TAG);
            if (property != null && property.equals(propertyName)) {
                return voidElement.getChild(STRING_TAG);
            }
        }
        return null;
    }

    /**
     * Project configuration from the context; its root supplies the main translator.
     */
    private MediaInstallerConfig getConfig() {
        return context.getProjectType();
    }

    private MediaSetCompiler getCompiler() {
        return context.getCompiler();
    }

}
