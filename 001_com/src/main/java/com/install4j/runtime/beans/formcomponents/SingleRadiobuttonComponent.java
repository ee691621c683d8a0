package com.install4j.runtime.beans.formcomponents;

public class SingleRadiobuttonComponent extends com.install4j.api.formcomponents.AbstractFormComponent implements com.install4j.runtime.beans.formcomponents.CoupledComponentsHolder {
}
