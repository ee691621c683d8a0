package com.install4j.api.beans;

public interface VisualContainerBean extends com.install4j.api.beans.Bean {
}
