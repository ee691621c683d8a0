package com.install4j.api.laf;

public interface LookAndFeelHandler {
}
