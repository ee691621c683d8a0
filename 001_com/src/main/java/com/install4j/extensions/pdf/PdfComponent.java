package com.install4j.extensions.pdf;

public class PdfComponent extends com.install4j.api.formcomponents.AbstractFormComponent {
}
