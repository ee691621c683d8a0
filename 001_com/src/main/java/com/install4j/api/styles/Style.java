package com.install4j.api.styles;

public interface Style extends com.install4j.api.beans.VisualContainerBean {
}
