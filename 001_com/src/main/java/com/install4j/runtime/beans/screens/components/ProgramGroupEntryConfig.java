package com.install4j.runtime.beans.screens.components;

public abstract class ProgramGroupEntryConfig {
}
