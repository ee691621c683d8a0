/*
 * Holds an ordered list of JavaOption entries, written under a "vmOptions" element where each
 * entry adds its own child. read rebuilds the list from every child of that element.
 */
package com.melmedor.b.settings;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class VmOptions extends RootedConfig {

    private static final String VM_OPTIONS_ELEMENT = "vmOptions";

    public VmOptions(TransformableConfig root) {
        super(root);
    }

    public List<JavaOption> getOptions() {
        return options;
    }

    public void setOptions(List<JavaOption> options) {
        fire(VM_OPTIONS_ELEMENT, this.options, options);

        this.options = options;
    }

    /**
     * Public field that getOptions returns and setOptions replaces, so all three give access to
     * the same list.
     */
    public List<JavaOption> options = new ArrayList<JavaOption>();

    @Override
    public void write(Element element) {
        Element vmOptionsElement = new Element(VM_OPTIONS_ELEMENT);

        for (JavaOption vmOption : options) {
            vmOption.write(vmOptionsElement);
        }

        addChild(vmOptionsElement, element);
    }

    @Override
    public void read(Element element) {
        // Cleared first, so a missing vmOptions element leaves no options.
        options.clear();

        Element vmOptionsElement = element.getChild(VM_OPTIONS_ELEMENT);
        if (vmOptionsElement != null) {
            // Every child element counts as an option, whatever its name.
            List<?> optionElements = vmOptionsElement.getChildren();
            for (Object o : optionElements) {
                Element optionElement = (Element) o;

                JavaOption vmOption = new JavaOption(getRoot());
                vmOption.read(optionElement);

                options.add(vmOption);
            }
        }
    }

    public VmOptions copy() {
        return (VmOptions) super.copy();
    }

    public void copyFrom(VmOptions source) {
        // Assigns the source's list itself, so both objects then hold the same list instance.
        setOptions(source.getOptions());
    }

    @Override
    public XmlProperties createCopy() {
        return copy();
    }
}
