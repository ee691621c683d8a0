package com.install4j.api;

public class UiUtil {
}
