/*
 * Describes a screen template that shows a PDF. When a form is built from it, the template
 * supplies exactly one PDF form component. createFormComponentConfigs delegates to
 * createPdfComponentConfig, which gets the PdfComponent from the existing configs through
 * FormComponentUtil. It then wraps that component in a FormComponentConfig and turns on external
 * parametrization so that the component's "pdfFile" property is offered on the screen.
 */
package com.install4j.extensions.pdf;

import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ExternalParametrization;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.ParametrizationMode;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.PdfUtil;
import com.install4j.runtime.beans.formcomponents.FormComponentUtil;
import com.install4j.runtime.beans.screens.FormTemplateBeanInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@BeanInfo
public class PdfScreenBeanInfo extends FormTemplateBeanInfo {
    public PdfScreenBeanInfo() {
        super("Display PDF file", "A form that displays a PDF file in an embedded cross-platform PDF viewer.", PdfScreen.class);

        // Only a minimum Java version is set here; unlike the component and action bean infos, no
        // common PDF properties are added, and the PDF file is reached through the contained
        // component's parametrization instead.
        PdfUtil.setMinimumJavaVersion(this);
    }

    @NotNull
    @Override
    public List<BeanConfig> createFormComponentConfigs(ProjectConfig projectConfig, List<BeanConfig> existingFormComponentConfigs) {
        // A fresh mutable list holding just the one PDF component config.
        List<BeanConfig> result = new ArrayList<BeanConfig>();
        result.add(createPdfComponentConfig(projectConfig, existingFormComponentConfigs));
        return result;
    }

    private BeanConfig createPdfComponentConfig(ProjectConfig projectConfig, List<BeanConfig> existingFormComponentConfigs) {
        PdfComponent component = FormComponentUtil.findOrCreateFormComponent(existingFormComponentConfigs, PdfComponent.class);
        FormComponentConfig componentConfig = new FormComponentConfig(projectConfig, component);
        ExternalParametrization componentOptions = componentConfig.getExternalParametrization();
        // INCLUDE mode with the single name "pdfFile" limits what is exposed to that one property,
        // grouped under the name "PDF".
        componentOptions.setUseExternal(true);
        componentOptions.setMode(ParametrizationMode.INCLUDE);
        componentOptions.setName("PDF");
        componentOptions.setPropertyNames(Collections.singletonList("pdfFile"));
        return componentConfig;
    }

    @Override
    protected boolean isFillVertical() {
        return true;
    }
}
