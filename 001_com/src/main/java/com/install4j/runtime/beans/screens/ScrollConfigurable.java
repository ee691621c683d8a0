package com.install4j.runtime.beans.screens;

public interface ScrollConfigurable {
}
