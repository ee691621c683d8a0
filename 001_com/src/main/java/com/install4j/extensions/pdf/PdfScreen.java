package com.install4j.extensions.pdf;

public class PdfScreen extends com.install4j.runtime.beans.screens.FormScreen {
}
