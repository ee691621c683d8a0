package com.install4j.api.beaninfo;

public class ProjectReportProperty {
}
