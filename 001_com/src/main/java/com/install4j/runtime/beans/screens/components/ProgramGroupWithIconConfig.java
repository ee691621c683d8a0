package com.install4j.runtime.beans.screens.components;

public abstract class ProgramGroupWithIconConfig extends com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig {
}
