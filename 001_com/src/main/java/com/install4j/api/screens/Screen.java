package com.install4j.api.screens;

public interface Screen extends com.install4j.api.beans.VisualContainerBean {
}
