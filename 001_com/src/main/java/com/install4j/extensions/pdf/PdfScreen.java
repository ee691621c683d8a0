package com.install4j.extensions.pdf;

import com.install4j.runtime.beans.screens.FormScreen;

/**
 * A form screen that shows a PDF file.
 */
public class PdfScreen extends FormScreen {
}
