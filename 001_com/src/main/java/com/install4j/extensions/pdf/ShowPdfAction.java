package com.install4j.extensions.pdf;

public class ShowPdfAction extends com.install4j.api.actions.AbstractInstallAction {
}
