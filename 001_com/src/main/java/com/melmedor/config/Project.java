package com.melmedor.config;

public class Project extends TransformableConfig {
}
