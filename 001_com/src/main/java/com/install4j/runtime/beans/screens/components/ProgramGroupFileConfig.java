package com.install4j.runtime.beans.screens.components;

public class ProgramGroupFileConfig extends com.install4j.runtime.beans.screens.components.ProgramGroupWithIconConfig {
}
