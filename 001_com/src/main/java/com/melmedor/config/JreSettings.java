package com.melmedor.config;

public class JreSettings {
}
