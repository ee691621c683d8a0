package com.install4j.runtime.installer;

public abstract class DummyWizardContext implements com.install4j.api.context.WizardContext {
}
