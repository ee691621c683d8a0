package com.install4j.api.styles;

public interface StyleContext {
}
