package com.melmedor.config;

public class ExecutableSettings {
}
