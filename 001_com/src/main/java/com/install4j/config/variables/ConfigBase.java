package com.install4j.config.variables;

import com.install4j.config.ComponentConfig;
import com.install4j.config.ProjectConfig;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A list of variable configs of a project, stored below a "variables" element. Subclasses create
 * the configs of their kind.
 */
public abstract class ConfigBase extends RootedConfig {
    private static final String VARIABLES_TAG = "variables";

    private final List<RootedConfig> configs = new ArrayList<>();

    protected ConfigBase(TransformableConfig root) {
        super(root);
    }

    public abstract RootedConfig createConfig();

    /**
     * The live list: editors read and rewrite it.
     */
    public List<RootedConfig> getConfigs() {
        return configs;
    }

    public ProjectConfig getProject() {
        return (ProjectConfig) getRoot();
    }

    /**
     * The first variable with this name, or null.
     */
    public Variable findVariable(String name) {
        for (RootedConfig config : configs) {
            if (config instanceof Variable && ((Variable) config).getName().equals(name)) {
                return (Variable) config;
            }
        }
        return null;
    }

    @Override
    public void write(Element parent) {
        Element variablesElement = new Element(VARIABLES_TAG);
        for (RootedConfig config : configs) {
            if (config instanceof ComponentConfig) {
                ((ComponentConfig) config).writeTo(variablesElement);
            } else {
                config.write(variablesElement);
            }
        }
        parent.addContent(variablesElement);
    }

    /**
     * A missing "variables" element leaves the list empty.
     */
    @Override
    public void read(Element parent) {
        configs.clear();
        Element variablesElement = parent.getChild(VARIABLES_TAG);
        if (variablesElement != null) {
            for (Element child : variablesElement.getChildren()) {
                RootedConfig config = createConfig();
                if (config instanceof ComponentConfig) {
                    ((ComponentConfig) config).readFrom(child);
                } else {
                    config.read(child);
                }
                configs.add(config);
            }
        }
    }
}
