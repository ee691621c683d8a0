package com.melmedor.config;

public class ProjectOptions {
}
