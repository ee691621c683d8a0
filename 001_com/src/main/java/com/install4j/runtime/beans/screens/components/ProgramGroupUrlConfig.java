package com.install4j.runtime.beans.screens.components;

public class ProgramGroupUrlConfig extends com.install4j.runtime.beans.screens.components.ProgramGroupWithIconConfig {
}
