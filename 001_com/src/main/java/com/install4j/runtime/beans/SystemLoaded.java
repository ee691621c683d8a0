package com.install4j.runtime.beans;

public interface SystemLoaded {
}
