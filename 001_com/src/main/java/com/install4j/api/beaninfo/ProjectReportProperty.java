/*
 * Pairs a fixed property name with a report value that stays mutable, so a customizer can still
 * adjust the value after creating the row.
 */
package com.install4j.api.beaninfo;

/**
 * A row that a customizer contributes to the HTML project report.
 */
public class ProjectReportProperty {
    private final String propertyName;
    private String reportValue;

    public ProjectReportProperty(String propertyName, String reportValue) {
        this.propertyName = propertyName;
        this.reportValue = reportValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getReportValue() {
        return reportValue;
    }

    public void setReportValue(String reportValue) {
        this.reportValue = reportValue;
    }
}
