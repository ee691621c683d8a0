package com.install4j.api.screens;

public interface Console {
}
