package com.install4j.runtime.beans.customizers.coupledcomponents;

public class CoupledComponentsSelectionModel {
}
