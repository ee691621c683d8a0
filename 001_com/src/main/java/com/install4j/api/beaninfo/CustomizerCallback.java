package com.install4j.api.beaninfo;

import java.awt.Window;

/**
 * Implemented by bean customizers that need the IDE window, save on demand, or add rows to the
 * project report.
 */
public interface CustomizerCallback {
    void setParentWindow(Window parentWindow);

    void stopEditing();

    ProjectReportProperty[] getProjectReportProperties();
}
